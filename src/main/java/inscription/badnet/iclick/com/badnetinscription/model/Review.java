/*
 * Gson-mapped event review with private fields behind accessors: text, three integer ratings for
 * food, organisation and schedule, author, time and licence. Only text, the ratings, eventId and
 * licence have setters. Author, time and id have no setter and are left to the JSON mapping, and
 * eventId has no getter.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

public class Review {
    @SerializedName("text")
    private String text;

    @SerializedName("eventId")
    private String eventId;

	@SerializedName("id")
	private String id;

    @SerializedName("author")
    private String author;
    
    @SerializedName("ratingfood")
    private int ratingFood;

    @SerializedName("ratingorga")
    private int ratingOrga;

    @SerializedName("ratingschedule")
    private int ratingSchedule;

    @SerializedName("time")
    private long time;

    @SerializedName("licence")
    private String licence;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getRatingFood() {
        return ratingFood;
    }

    public void setRatingFood(int ratingFood) {
        this.ratingFood = ratingFood;
    }

    public int getRatingOrga() {
        return ratingOrga;
    }

    public void setRatingOrga(int ratingOrga) {
        this.ratingOrga = ratingOrga;
    }

    public int getRatingSchedule() {
        return ratingSchedule;
    }

    public void setRatingSchedule(int ratingSchedule) {
        this.ratingSchedule = ratingSchedule;
    }

    public String getAuthor() {
        return author;
    }

    public long getTime() {
        return time;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }
    
    public String getId()
    {
    	return id;
    }

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof Review) && ((Review) obj).getId().equals(getId());
	}
}
