package inscription.badnet.iclick.com.badnetinscription.utils;

/**
 * The fields are static but not final. They are not compile-time constants, so they cannot be
 * switch case labels, and an assignment anywhere changes them for every reader.
 */
public class PaymentResultCodes {
    /**
     * Text values are compared with String.equals and never equal the int fields holding the same
     * number.
     */
    public static String MINUS_TWO_TEXT = "-2";
    public static String MINUS_ONE_TEXT = "-1";
    /**
     * Many names share a value; FIRST_SET_ONE, SECOND_SET_ONE and THIRD_SET_ONE are all 1. A value
     * alone therefore cannot tell which name produced it.
     */
    public static int FIRST_SET_ZERO = 0;
    public static int FIRST_SET_ONE = 1;
    public static int FIRST_SET_TWO = 2;
    public static int FIRST_SET_MINUS_ONE = -1;
    public static int VALUE_182 = 182;
    public static int VALUE_181 = 181;
    public static int VALUE_186 = 186;
    public static int VALUE_189 = 189;
    public static int VALUE_184 = 184;
    public static String ONE_TEXT = "1";
    public static String TWO_TEXT = "2";
    public static String THREE_TEXT = "3";
    public static int VALUE_34 = 34;
    public static int SECOND_SET_ONE = 1;
    public static int SECOND_SET_ZERO = 0;
    public static int SECOND_SET_TWO = 2;
    public static int VALUE_70 = 70;
    public static int THIRD_SET_ZERO = 0;
    public static int THIRD_SET_ONE = 1;
    public static int THIRD_SET_TWO = 2;
    public static int THIRD_SET_THREE = 3;
    public static int THIRD_SET_FOUR = 4;
    public static int FOURTH_SET_ONE = 1;
    public static int FOURTH_SET_TWO = 2;
    public static int FOURTH_SET_THREE = 3;
    public static int FOURTH_SET_FOUR = 4;
    public static int FIFTH_SET_ONE = 1;
    public static int FIFTH_SET_TWO = 2;
    public static int FIFTH_SET_THREE = 3;
    public static int FIFTH_SET_FOUR = 4;
    public static int FIFTH_SET_FIVE = 5;
    public static int FIFTH_SET_SIX = 6;
    public static int FIFTH_SET_SEVEN = 7;
    public static int SIXTH_SET_ONE = 1;
    public static int SIXTH_SET_TWO = 2;
    public static int SIXTH_SET_THREE = 3;
    public static int SIXTH_SET_FOUR = 4;
    public static int SIXTH_SET_FIVE = 5;
    public static int SIXTH_SET_SIX = 6;
    public static int SIXTH_SET_SEVEN = 7;
    public static int VALUE_80 = 80;
    public static int VALUE_81 = 81;
    public static int VALUE_82 = 82;
    public static int VALUE_83 = 83;
    public static int VALUE_84 = 84;
    public static int VALUE_85 = 85;
    public static int VALUE_86 = 86;
    public static int SEVENTH_SET_SIX = 6;
    public static int SEVENTH_SET_SEVEN = 7;
    public static int VALUE_150 = 150;
    public static int VALUE_151 = 151;
    public static int EIGHTH_SET_ZERO = 0;
    public static int EIGHTH_SET_ONE = 1;
    public static int EIGHTH_SET_TWO = 2;
    public static int EIGHTH_SET_THREE = 3;
    public static int VALUE_410 = 410;
    public static int VALUE_403 = 403;
    public static int NINTH_SET_TWO = 2;
    public static int NINTH_SET_FOUR = 4;
    public static int NINTH_SET_EIGHT = 8;
    public static int VALUE_307 = 307;
    public static int VALUE_301 = 301;
    public static int TENTH_SET_ZERO = 0;
    public static int TENTH_SET_ONE = 1;
    public static int TENTH_SET_TWO = 2;
    public static int MINUS_ONE = -1;
    public static int ELEVENTH_SET_TWO = 2;
    public static int ELEVENTH_SET_ONE = 1;
    public static int TWELFTH_SET_ZERO = 0;
    public static int THIRTEENTH_SET_ZERO = 0;
    public static int THIRTEENTH_SET_ONE = 1;

    /**
     * Genders as held in Player.gender. GENDER_FEMALE is the gender that gets the none_6 avatar.
     */
    public static int GENDER_MALE = 1;
    public static int GENDER_FEMALE = 2;
    /**
     * Discipline ids (Discipline.id): 1 men's single, 2 women's single, 3 men's double, 4 women's
     * double, 5 mixed, 6 open single, 7 open double. A ranking (MatchRank) carries the odd id of
     * its kind: 1 single, 3 double, 5 mixed, so Participant.getMatchRank finds it from id or id - 1.
     */
    public static int SINGLE_MEN = 1;
    public static int SINGLE_MALE = 1;
    public static int DISCIPLINE_SINGLE_MEN = 1;
    public static int DISCIPLINE_MEN_SINGLE = 1;
    public static int DISCIPLINE_SINGLE = 1;
    public static int DIRECT_TOGGLE_CODE = 1;
    public static int SINGLE_WOMEN = 2;
    public static int SINGLE_FEMALE = 2;
    public static int DISCIPLINE_SINGLE_WOMEN = 2;
    public static int DISCIPLINE_WOMEN_SINGLE = 2;
    public static int DISCIPLINE_OTHER_SINGLE = 2;
    public static int OTHER_DIRECT_TOGGLE_CODE = 2;
    public static int DOUBLE_MEN = 3;
    public static int DOUBLE_MALE = 3;
    public static int DISCIPLINE_DOUBLE_MEN = 3;
    public static int DISCIPLINE_MEN_DOUBLE = 3;
    public static int DISCIPLINE_DOUBLE = 3;
    public static int MEN_DOUBLES = 3;
    public static int DOUBLES_RANK_DISCIPLINE = 3;
    public static int DOUBLE_WOMEN = 4;
    public static int DOUBLE_FEMALE = 4;
    public static int DISCIPLINE_DOUBLE_WOMEN = 4;
    public static int DISCIPLINE_WOMEN_DOUBLE = 4;
    public static int DISCIPLINE_OTHER_DOUBLE = 4;
    public static int WOMEN_DOUBLES = 4;
    public static int DOUBLES_MATCH_DISCIPLINE = 4;
    public static int MIXED = 5;
    public static int DOUBLE_MIXED = 5;
    public static int DISCIPLINE_MIXED = 5;
    public static int MIXED_RANK_DISCIPLINE = 5;
    public static int MIXED_MATCH_DISCIPLINE = 5;
    public static int SINGLE = 6;
    public static int DISCIPLINE_SINGLE_OPEN = 6;
    public static int DOUBLE = 7;
    public static int DISCIPLINE_DOUBLE_OPEN = 7;
    /**
     * Simulator instance levels: national, regional, departmental, local.
     */
    public static int INSTANCE_NATIONAL = 1;
    public static int INSTANCE_REGIONAL = 2;
    public static int INSTANCE_DEPARTMENTAL = 3;
    public static int INSTANCE_LOCAL = 4;
    /**
     * Age category ids grow with age; 0 is a player without a French category. Senior and every
     * veteran category are at or above CATEGORY_SENIOR.
     */
    public static int AGE_CATEGORY_THRESHOLD = 0;
    public static int CATEGORY_SENIOR = 7;
    public static int NO_CLUB_ID = 0;
    /**
     * Registration status, shared by InscriptionData.status and Tournament.isRegistered: 0 nothing
     * sent, 1 waiting for the club, 2 waiting for the organiser, 3 validated, 4 excluded.
     */
    public static int INSCRIPTION_NONE = 0;
    public static int INSCRIPTION_NOT_REGISTERED = 0;
    public static int STATUS_NOT_SENT = 0;
    public static int STATUS_NO_REVIEW = 0;
    public static int INSCRIPTION_WAIT_CLUB = 1;
    public static int STATUS_WAIT_CLUB = 1;
    public static int STATE_PENDING = 1;
    public static int CODE_PENDING = 1;
    public static int INSCRIPTION_WAIT_ORGA = 2;
    public static int STATUS_WAIT_ORGA = 2;
    public static int STATE_VERIFIED = 2;
    public static int CODE_WAITING = 2;
    public static int INSCRIPTION_VALIDATED = 3;
    public static int INSCRIPTION_REGISTERED = 3;
    public static int STATUS_VALIDATED = 3;
    public static int STATE_REGISTERED = 3;
    public static int CODE_VALIDATED = 3;
    public static int EXCLUDED_CODE = 4;
    /**
     * Tournament phases returned by DateUtils.getPhaseStatus: 1 before the deadline, 2 between the
     * deadline and the first day, 3 during the tournament, 4 after the last day.
     */
    public static int PHASE_REGISTRATION_OPEN = 1;
    public static int PHASE_REGISTRATION_CLOSED = 2;
    public static int PHASE_IN_PROGRESS = 3;
    public static int PHASE_ONGOING = 3;
    public static int PHASE_PUBLIC = 3;
    public static int PHASE_FINISHED = 4;
    public static int PHASE_CLOSED = 4;
    /**
     * Publicity of a tournament's draws, schedule, convocations and players: 1 public, 2 limited,
     * 3 private.
     */
    public static int DEFAULT_PUBLIC_LEVEL = 1;
    public static int DRAWS_PUBLIC = 1;
    public static int VISIBILITY_LIMITED = 2;
    public static int VISIBILITY_PRIVATE = 3;
    public static int DRAWS_NOT_PUBLIC = 3;
    public static int CONVOCATIONS_PRIVATE = 3;
    public static int CONV_OFF = 3;
    /**
     * Tournament.inscriptionState once registrations are closed, the same number as
     * PHASE_REGISTRATION_CLOSED.
     */
    public static int TOURNOI_FERME_INSCRI = 2;
    /**
     * Tournament.onlinePayment: 0 no online payment, 1 online only, 2 online or on site.
     */
    public static int ONLINE_PAYMENT_NONE = 0;
    public static int PAYMENT_ONLINE = 1;
    public static int ONLINE_PAYMENT_REQUIRED = 1;
    public static int PAYMENT_ONLINE_OR_ONSITE = 2;
    /**
     * Payment modes (Reference.mrgl, Cart.mergeId): 1 cash, 2 cheque, 3 transfer, 4 card, 5 gift,
     * 6 paid later.
     */
    public static int MRGL_CASH = 1;
    public static int PAYMENT_CASH = 1;
    public static int MRGL_CHEQUE = 2;
    public static int PAYMENT_CHEQUE = 2;
    public static int MRGL_TRANSFER = 3;
    public static int PAYMENT_TRANSFER = 3;
    public static int MRGL_CARD = 4;
    public static int PAYMENT_CARD = 4;
    public static int PAYMENT_MODE_CARD = 4;
    public static int MRGL_GIFT = 5;
    public static int PAYMENT_GIFT = 5;
    public static int MRGL_LATER = 6;
    public static int PAYMENT_LATER = 6;
    /**
     * Product.visibility: 0 everyone, 1 hidden, 2 club members only.
     */
    public static int VISIBILITY_PUBLIC = 0;
    public static int VISIBILITY_HIDDEN = 1;
    public static int VISIBILITY_CLUB = 2;
    /**
     * Order.destination, and the pseudo licences a sale is posted to for interclub and training.
     */
    public static int SALE_GLOBAL = 0;
    public static int SALE_INTERCLUB = 1;
    public static int SALE_TRAINING = 2;
    public static String MODE_IC = "IC";
    public static String MODE_TRAINING = "TRAINING";
    /**
     * Match2.result: 0 no result yet, 1 played, 2 walkover, 3 retired, 4 double walkover (no score
     * to show). Match2.status 1 is a match on court.
     */
    public static int RESULT_PLAYED = 1;
    public static int RESULT_WALKOVER = 2;
    public static int RESULT_ABANDON = 3;
    public static int RESULT_DOUBLE_WALKOVER = 4;
    public static int RESULT_NO_SCORE = 4;
    public static int MATCH_STATUS_ACTIVE = 1;
    /**
     * LicenceStatus.status of a team member.
     */
    public static int STATUS_TITULAR = 1;
    public static int STATUS_SUBSTITUTE = 0;
    /**
     * Tournament.publicPlayers when everyone may see the players of each draw (the public level).
     */
    public static int EVENT_TYPE_TEAM = 1;
    /**
     * Value of the type parameter of the event list and event search calls.
     */
    public static String EVENT_SEARCH_PARAM = "s";
    /**
     * One-character codes FilePathUtils.getPath returns instead of a path: video, audio, Drive.
     */
    public static String CODE_LOWER_L = "l";
    public static String FILE_ERROR_VIDEO = "l";
    public static String FILE_ERROR_AUDIO = "m";
    public static String FILE_ERROR_DRIVE = "n";
    /**
     * HTTP status codes of failed calls.
     */
    public static int HTTP_BAD_REQUEST = 400;
    public static int CODE_LOGIN_FAILED = 403;
    public static int CODE_NOT_LICENSED = 403;
    public static int CODE_ASK_CAPTAIN_ERROR = 409;
    public static int HTTP_MEMBER_EXISTS = 410;
    public static int CODE_COMPO_LOCKED = 423;
    /**
     * Choice sent by the add-payment dialog.
     */
    public static int CODE_OPTION_SELECTED = 1;
    public static int CODE_OPTION_NOT_SELECTED = 0;
}
