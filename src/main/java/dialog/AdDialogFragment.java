/*
 * Builds an alert dialog that names the reward of a loaded ad and passes the user's choice on to a
 * listener. newInstance stores the reward amount and type in the argument bundle, and
 * onCreateDialog reads them back into the formatted message. The positive button calls onShowAd
 * and the negative button calls onCancelAd. setAdDialogListener must be called before either
 * button is pressed.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evrorex.islamicwallpapers.R;

/**
 * Names the reward of a loaded rewarded ad and lets the user watch the ad or skip it.
 */
public class AdDialogFragment extends DialogFragment {

    /**
     * Keys of the argument bundle: newInstance writes under them and onCreateDialog reads under
     * the same ones.
     */
    private static final String REWARD_AMOUNT = "rewardAmount";
    private static final String REWARD_TYPE = "rewardType";
    private AdDialogListener listener;

    public interface AdDialogListener {
        void onShowAd();

        void onCancelAd();
    }

    /**
     * The reward goes into the arguments, not into fields, so the framework restores it when it
     * recreates the fragment with its no-argument constructor.
     */
    public static AdDialogFragment newInstance(int rewardAmount, String rewardType) {
        Bundle args = new Bundle();
        args.putInt(REWARD_AMOUNT, rewardAmount);
        args.putString(REWARD_TYPE, rewardType);
        AdDialogFragment fragment = new AdDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAdDialogListener(AdDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message resource is formatted with the amount first and the type second, so its
        // placeholders must keep that order.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ad_dialog_title)
                .setMessage(getString(R.string.ad_dialog_message, getArguments().getInt(REWARD_AMOUNT), getArguments().getString(REWARD_TYPE)))
                .setPositiveButton(R.string.ad_dialog_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called without a null check, so a dialog whose listener was never set
                        // fails when a button is pressed.
                        listener.onShowAd();
                    }
                })
                .setNegativeButton(R.string.ad_dialog_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelAd();
                    }
                })
                .create();
    }
}
