/*
 * Builds a sales summary from two order lists, sales and salesToPay. The private helpers fold them
 * into totals: amount sums for revenue and for money still to collect, and quantity sums for the
 * global, interclub and training destination codes. onCreateView places each figure in front of
 * its label as a SpannableString, with the figure colored and the label blue and shrunk to 60
 * percent. Both lists come from newInstance and are parked in Session across recreation, then
 * restored before any helper runs.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.shop;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.model.Order;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.List;

public class VentesDashboardFragment extends KeyboardFragment {

    private List<Order> sales;
    private List<Order> salesToPay;

    private TextView caView;
    private TextView itemsCountView;
    private TextView icView;
    private TextView trainingView;
    private RelativeLayout mainLayout;
    private TextView caToGetView;

    public static VentesDashboardFragment newInstance(List<Order> sales, List<Order> salesToPay) {
        final VentesDashboardFragment fragment = new VentesDashboardFragment();
        fragment.sales = sales;
        fragment.salesToPay = salesToPay;
        return fragment;
    }

    /**
     * Float sum of amount over salesToPay, or 0 when the list is null; for example, amounts 5 and
     * 7.5 give 12.5. It returns a number rather than text so onCreateView can pick the color from
     * its sign.
     */
    private float sumToPay(){
        if(salesToPay == null)
            return 0;
        float somme = 0;
        for(int i = 0 ; i < salesToPay.size(); ++i)
            somme += salesToPay.get(i).amount;
        return somme;
    }

    /**
     * Same kind of sum over sales, returned as text: 12.5 becomes "12.5" and an empty list "0.0",
     * while a null list gives "0".
     */
    private String sumSales(){
        if(sales == null) return "0";
        float somme = 0;
        for(int i = 0 ; i < sales.size(); ++i)
            somme += sales.get(i).amount;
        return String.valueOf(somme);
    }

    /**
     * Adds quantities, not order counts, for orders whose destination equals SALE_INTERCLUB; two
     * such orders with quantities 2 and 3 give "5".
     */
    private String countInterclub(){
        if(sales == null) return "0";
        int somme = 0;
        for(int i = 0 ; i < sales.size(); ++i)
            if(sales.get(i).destination == PaymentResultCodes.SALE_INTERCLUB)
                somme += sales.get(i).quantity;
        return String.valueOf(somme);
    }

    /**
     * Same quantity sum as countInterclub, limited to SALE_TRAINING orders.
     */
    private String countTraining(){
        if(sales == null) return "0";
        int somme = 0;
        for(int i = 0 ; i < sales.size(); ++i)
            if(sales.get(i).destination == PaymentResultCodes.SALE_TRAINING)
                somme += sales.get(i).quantity;
        return String.valueOf(somme);
    }

    /**
     * Same quantity sum, limited to SALE_GLOBAL orders; an order whose destination matches none of
     * the three codes is counted by none of these helpers.
     */
    private String countGlobal(){
        if(sales == null) return "0";
        int somme = 0;
        for(int i = 0 ; i < sales.size(); ++i)
            if(sales.get(i).destination == PaymentResultCodes.SALE_GLOBAL)
                somme += sales.get(i).quantity;
        return String.valueOf(somme);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both lists are parked only when sales is non-null. salesToPay is then stored even if it
        // is null, under the same class-name tag, with each key in its own bundle entry.
        if(sales != null) {
            savedInstanceState.putInt("ventes", Session.INSTANCE.putTempObject(sales, getClass().toString()));
            savedInstanceState.putInt("ventestopay", Session.INSTANCE.putTempObject(salesToPay, getClass().toString()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View layout = inflater.inflate(R.layout.fragment_ventes_dashboard, container, false);

        // get handlers
        mainLayout = (RelativeLayout) layout.findViewById(R.id.main_relative);
        caView = (TextView) layout.findViewById(R.id.shop_ca);
        caToGetView = (TextView) layout.findViewById(R.id.shop_ca_to_get);
        itemsCountView = (TextView) layout.findViewById(R.id.shop_nb_items);
        icView = (TextView) layout.findViewById(R.id.shop_nb_ic);
        trainingView = (TextView) layout.findViewById(R.id.shop_nb_training);


        // restore the lists kept in the session by onSaveInstanceState
        if(savedInstanceState != null && savedInstanceState.getInt("ventes", -1) != -1 && sales == null){
            sales = (List<Order>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("ventes"));
            salesToPay = (List<Order>) Session.INSTANCE.takeTempObject(getClass().toString(), savedInstanceState.getInt("ventestopay"));
        }

        // Example: for a salesTotal of "12.5" (4 chars), the green span covers 0 to 4, and the
        // blue and 0.6-size spans cover 4 to 4 plus the label length plus 1, which is the space
        // and the label through the end of the text.
        String salesTotal = sumSales();
        String euros = getString(R.string.shop_dashboard_generated);
        SpannableString finalCount = new SpannableString(salesTotal+" "+euros);
        finalCount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.green)), 0, salesTotal.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        finalCount.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlue)), salesTotal.length(), salesTotal.length() + euros.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        finalCount.setSpan(new RelativeSizeSpan(0.6f), salesTotal.length(), salesTotal.length() + euros.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        caView.setText(finalCount);

        // Same layout as the revenue line, with the count in the lighter blue.
        String globalCount = countGlobal();
        String allItems = getString(R.string.global_ventes);
        SpannableString totals = new SpannableString(globalCount+" "+ allItems);
        totals.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlueClear)), 0, globalCount.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        totals.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlue)), globalCount.length(), globalCount.length() + allItems.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        totals.setSpan(new RelativeSizeSpan(0.6f), globalCount.length(), globalCount.length() + allItems.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        itemsCountView.setText(totals);

        // The interclub quantity follows the same layout as the global count.
        String interclubCount = countInterclub();
        String interclubLabel = getString(R.string.shop_item_add_vente_interclub);
        SpannableString interclubText = new SpannableString(interclubCount+" "+ interclubLabel);
        interclubText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlueClear)), 0, interclubCount.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        interclubText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlue)), interclubCount.length(), interclubCount.length() + interclubLabel.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        interclubText.setSpan(new RelativeSizeSpan(0.6f), interclubCount.length(), interclubCount.length() + interclubLabel.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        icView.setText(interclubText);


        // The training quantity also uses that layout.
        String trainingCount = countTraining();
        String trainings = getString(R.string.shop_item_add_vente_training);
        SpannableString trains = new SpannableString(trainingCount+" "+trainings);
        trains.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlueClear)), 0, trainingCount.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        trains.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlue)), trainingCount.length(), trainingCount.length() + trainings.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        trains.setSpan(new RelativeSizeSpan(0.6f), trainingCount.length(), trainingCount.length() + trainings.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        trainingView.setText(trains);

        // The amount to collect is red when above zero and green otherwise; String.valueOf gives
        // "0.0" when nothing is owed, so the green case shows that text.
        float amountToCollect = sumToPay();
        String amountToCollectText = String.valueOf(amountToCollect);
        String toCollectLabel = getString(R.string.shop_dashboard_encaisser);
        SpannableString finalCountFamili = new SpannableString(amountToCollectText+" "+toCollectLabel);
        if(amountToCollect > 0.0f)
            finalCountFamili.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.red)), 0, amountToCollectText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        else
            finalCountFamili.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.green)), 0, amountToCollectText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        finalCountFamili.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.fontBlue)), amountToCollectText.length(), amountToCollectText.length() + toCollectLabel.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        finalCountFamili.setSpan(new RelativeSizeSpan(0.6f), amountToCollectText.length(), amountToCollectText.length() + toCollectLabel.length() + 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        caToGetView.setText(finalCountFamili);
        // return the layout
        return layout;
    }
}
