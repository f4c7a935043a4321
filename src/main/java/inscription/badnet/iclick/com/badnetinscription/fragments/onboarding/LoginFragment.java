package inscription.badnet.iclick.com.badnetinscription.fragments.onboarding;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.PasswordForget;

/**
 * Seconde page de {@link PasswordForget} : informe que le mail de réinitialisation est parti et
 * renvoie vers l'écran de connexion.
 */
public class LoginFragment extends Fragment {

    /**
     * Construit une nouvelle instance du fragment.
     *
     * @return fragment prêt à être affiché dans {@link PasswordForget}
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_forget_two, container, false);

        Button connectButton = view.findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PasswordForget est ouverte depuis l'écran de connexion : la fermer y ramène.
                getActivity().finish();
            }
        });

        return view;
    }
}
