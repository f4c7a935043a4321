/*
 * Builds a card view that shows one message string. newInstance sets the text on the field and in
 * the argument bundle, and onCreate reads it back from the bundle. onCreateView inflates the card
 * and puts the text into its text view over a fixed background colour. Each instance registers
 * itself with the shared client from ClientHolder when it is constructed.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.utils.KeyboardFragment;
import inscription.badnet.iclick.com.badnetinscription.utils.client.ClientHolder;

public class EmptyCardFragment extends KeyboardFragment {

    private View beginItem;
    private TextView emptyText;
    private String text;

    public static EmptyCardFragment newInstance(String text)
    {
        EmptyCardFragment fragment = new EmptyCardFragment();
        // The text is kept in arguments so that an instance recreated by the system keeps its message.
        fragment.text =text;
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    public EmptyCardFragment()
    {
        // The registration sits in the constructor, so an instance the system recreates through
        // this no-argument constructor is registered as well.
        ClientHolder.INSTANCE.getClient().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, text keeps whatever the field already held, which is null for a
        // freshly constructed instance.
        if (getArguments() != null) {
            text = getArguments().getString("text");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.cartouche_empty,container,false);

        beginItem=view.findViewById(R.id.begin_item);
        emptyText = view.findViewById(R.id.empty);
        // The band always takes the odd-row colour; event cards instead alternate between even and
        // odd colours by list position.
        beginItem.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.cartBlueOdd));
        emptyText.setText(text);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
