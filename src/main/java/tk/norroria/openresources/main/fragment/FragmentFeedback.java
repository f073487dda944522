package tk.norroria.openresources.main.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import tk.norroria.openresources.R;
import tk.norroria.openresources.main.dataStructure.Feedback;

public class FragmentFeedback extends DialogFragment {
    private EditText mTitleEditText, mBodyEditText;
    private MaterialSpinner mSpinnerFeedbackType;  // type of feedback toSend
    private String type;   // selected type of the feedback
    private Button mSendBtn, mCancelBtn;  // submit and cancel button
    private static Context mContext;  // set by getInstance; a dialog the framework restores has none

    private List<String> mFeedbackType = new ArrayList<>(Arrays.asList("Report an issue", "Ask a question", "I love the App!"));
    private Feedback mFeedback = null; // passed to the hosting activity when the dialog closes

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        View view = inflater.inflate(R.layout.layout_fragment_feedback, container);

        mTitleEditText = view.findViewById(R.id.fragment_feedback_subject);
        mBodyEditText = view.findViewById(R.id.fragment_feedback_body);

        // MaterialSpinner for selecting the feedback type
        mSpinnerFeedbackType = view.findViewById(R.id.spinner_feedback_type);
        mSpinnerFeedbackType.setItems(mFeedbackType);
        // Preset the type, because the listener fires only on a user selection; a user who never
        // touches the spinner still sends the first type.
        mSpinnerFeedbackType.setSelectedIndex(0);
        type = mFeedbackType.get(0);
        mSpinnerFeedbackType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                type = item;
            }
        });
        mSendBtn = view.findViewById(R.id.fragmentDialog_send_btn);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendData();
            }
        });
        mCancelBtn = view.findViewById(R.id.fragmentDialog_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Throws if the dialog has no window. Showing the soft keyboard with the dialog lets the
        // user type straight into the subject field.
        Objects.requireNonNull(getDialog().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle("Feedback");
        return view;
    }


    /**
     * The hosting activity must implement FeedbackListener or this cast throws. The listener is
     * called before dismiss, once per close, with null on cancel.
     */
    private void close() {
        // if mFeedback ==null means user cancel the dialog
        ((FeedbackListener) getActivity()).onFinishUserFeedback(mFeedback);
        dismiss();
    }

    /**
     * Title needs 10 or more characters and body 15 or more; a 9-character title is rejected and
     * the dialog stays open. The title is checked first, so only one toast shows at a time.
     */
    private void SendData() {
        String toSendTitle = mTitleEditText.getText().toString();
        String toSendBody = mBodyEditText.getText().toString();
        // just check user has atleast filled thing properly
        if (toSendTitle.length() < 10) {
            Toast.makeText(getActivity(), "Title need at least 10 character long", Toast.LENGTH_SHORT).show();
        } else if (toSendBody.length() < 15) {
            Toast.makeText(getActivity(), "Description need at least 15 character long", Toast.LENGTH_SHORT).show();
        } else {
            mFeedback = new Feedback(type, toSendTitle, toSendBody);
            close();
        }
    }

    /*
     * Stores the given context and creates a new feedback dialog; its toasts use its own activity*/
    public static FragmentFeedback getInstance(Context context) {
        mContext = context;
        return new FragmentFeedback();
    }

    // interface to send the feedback object to the hosting activity
    public interface FeedbackListener {
        void onFinishUserFeedback(Feedback mFeedback);
    }
}
