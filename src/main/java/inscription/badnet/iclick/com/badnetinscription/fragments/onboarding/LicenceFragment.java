/*
 * Handles the first sign-up step: it asks for a licence number and a birth date and checks the
 * pair with the server through validateMember. On acceptance it stores both values in the host
 * SignUpActivity's formState and asks the host to show the next page. Three number pickers build
 * the date, and the day maximum is recomputed from the selected month and year whenever either
 * changes. A text watcher keeps the validate button disabled while the licence field is empty. The
 * host comes from newInstance, or from getActivity() in onCreate when the fragment was created
 * without it.
 */
package inscription.badnet.iclick.com.badnetinscription.fragments.onboarding;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.connexionActivity.SignUpActivity;
import inscription.badnet.iclick.com.badnetinscription.model.Notice;
import inscription.badnet.iclick.com.badnetinscription.network.ApiService;
import inscription.badnet.iclick.com.badnetinscription.utils.DateUtils;
import inscription.badnet.iclick.com.badnetinscription.utils.LoadingDialog;
import inscription.badnet.iclick.com.badnetinscription.utils.PaymentResultCodes;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment responsable de la vérification de la licence et de la date de naissance.
 * Valide via {@code validateMember} puis alimente {@code formState.licence} et {@code formState.birthDate}.
 */
public class LicenceFragment extends Fragment {

    /**
     * 207 is a 2xx code, so Retrofit counts it as successful, and the callback tests for it inside
     * the success branch to report an already registered member. 404 and 418 select their own
     * error messages.
     */
    private static final int HTTP_ALREADY_EXISTS = 207;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_EBAD_TEACHER = 418;

    /**
     * Host whose formState receives the licence and birth date, and whose showSecondPage moves the
     * flow forward.
     */
    private SignUpActivity activity;
    private TextInputLayout licenceLayout;
    private Button validateButton;
    private TextView errorText;
    private RelativeLayout mainLayout;

    /** Crée l'instance et lie l'activité qui contiendra le formulaire. */
    public static LicenceFragment newInstance(SignUpActivity activity) {
        // The activity is kept in a plain field rather than in arguments, so a fragment created by
        // the default constructor has it null until onCreate fills it.
        LicenceFragment fragment = new LicenceFragment();
        fragment.activity = activity;
        return fragment;
    }

    /** Masque le clavier si une vue a le focus. */
    public void hideKeyboard() {
        // Requires an attached fragment; with no focused view there is no window token, so the
        // method returns.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the host activity when the fragment was not built through newInstance; the
        // cast assumes the host is a SignUpActivity.
        if (activity == null) {
            activity = (SignUpActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inscription, container, false);

        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.day_picker);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.year_picker);

        licenceLayout = view.findViewById(R.id.form_licence);
        validateButton = view.findViewById(R.id.check_licence);
        errorText = view.findViewById(R.id.error_tv);
        mainLayout = view.findViewById(R.id.relative);

        // Focuses the licence field and toggles the keyboard open so typing can start right away.
        licenceLayout.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // The initial 1 to 31 range fits January, the month picker's starting value, and it is
        // narrowed only when the month or year changes.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

        // Months use Calendar's zero-based indices, 0 for January through 11 for December, so the
        // value can go straight into Calendar.set. The displayed strings replace the raw numbers.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new String[]{
                getString(R.string.global_january), getString(R.string.global_february),
                getString(R.string.global_march), getString(R.string.global_april),
                getString(R.string.global_may), getString(R.string.global_june),
                getString(R.string.global_july), getString(R.string.global_august),
                getString(R.string.global_september), getString(R.string.global_october),
                getString(R.string.global_november), getString(R.string.global_december)
        });
        // Changing the day only dismisses the keyboard and pulls focus off the licence field,
        // since the day never affects the maximum.
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
                container.requestFocus();
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The year matters only for February: month index 1 gives 29 days in a leap year
                // and 28 otherwise.
                updateDayMax(dayPicker, monthPicker.getValue(), newVal);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
                container.requestFocus();
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayMax(dayPicker, newVal, yearPicker.getValue());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
                container.requestFocus();
            }
        });

        // With current year Y, the selectable birth years run from Y-118 to Y-3, and the picker
        // opens on Y-25.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        yearPicker.setMinValue(year - 118);
        yearPicker.setMaxValue(year - 3);
        yearPicker.setValue(year - 25);

        licenceLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int loop, int length, int loop2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int loop, int length, int loop2) {
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Called once after the watcher is attached, so the button starts disabled when the field
        // is empty.
        updateButtonState();

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard();

                // The zero-based month gets +1 to match the pattern below, so day 5 with month
                // index 2 gives "5-3-" followed by the four-digit year.
                String temp = dayPicker.getValue() + "-" + (monthPicker.getValue() + 1) + "-" + yearPicker.getValue();

                // player holds the birth date parsed by DateUtils.parseTimestamp. The same value
                // is sent for validation and, on success, stored as formState.dob.
                long player = DateUtils.parseTimestamp(temp, "dd-MM-yyyy");
                String licence = licenceLayout.getEditText().getText().toString();
                LoadingDialog.INSTANCE.showProgress(mainLayout, getActivity(), getString(R.string.creation_validate_licence_process));


                // Sends the date and the typed licence. The licence captured here, not whatever
                // the field holds later, is what gets saved on success.
                ApiService.INSTANCE.getApi().validateMember(player, licence).enqueue(new Callback<Notice>() {
                    @Override
                    public void onResponse(@NonNull Call<Notice> call, @NonNull Response<Notice> response) {

                        // The progress is hidden before any branching, so every server reply
                        // dismisses it.
                        LoadingDialog.INSTANCE.hideProgress();
                        if (response.isSuccessful()) {
                            //If the document is already in the DB
                            if (response.code() == HTTP_ALREADY_EXISTS) {
                                errorText.setText(R.string.error_inscription_exist_user);
                                errorText.setVisibility(View.VISIBLE);
                            } else {
                                // Both values are written before showSecondPage, so the next step,
                                // which posts formState, finds them already set.
                                activity.formState.licence = licence;
                                activity.formState.dob = player;
                                activity.showSecondPage();
                            }
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            // 400, 404 and 418 each select their own message.
                            if (response.code() == PaymentResultCodes.HTTP_BAD_REQUEST) {
                                errorText.setText(R.string.error_account_validate_fail);
                            } else if (response.code() == HTTP_NOT_FOUND) {
                                errorText.setText(R.string.error_account_validate_fail_404);
                            } else if (response.code() == HTTP_EBAD_TEACHER) {
                                errorText.setText(R.string.error_fede);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Notice> call, @NonNull Throwable t) {
                        // Transport and conversion errors show the generic server message and
                        // dismiss the progress.
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.error_server);
                        System.out.println(t.toString());
                        LoadingDialog.INSTANCE.hideProgress();
                    }
                });

            }
        });

        return view;
    }

    /**
     * clear resets every calendar field, and setting day 1 keeps the date inside the chosen month.
     * getActualMaximum then gives that month's length, for example 30 for month index 3 and 28 for
     * month index 1 in a non-leap year.
     */
    private static void updateDayMax(NumberPicker dayPicker, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Starts from the disabled, half-transparent state and re-enables the button only when the
     * licence is non-empty. It also hides the error text, so typing clears any earlier server
     * message.
     */
    private void updateButtonState() {
        validateButton.setEnabled(false);
        validateButton.setAlpha(0.5f);
        errorText.setVisibility(View.INVISIBLE);
        String currentLicence = licenceLayout.getEditText().getText().toString();
        if (!currentLicence.isEmpty()) {
            validateButton.setEnabled(true);
            validateButton.setAlpha(1);
        }
    }
}
