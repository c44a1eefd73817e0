/*
 * Screen for resetting a password by phone number: the user enters an 11-character number,
 * requests a verification code, then types the 6-character code and a new password of at least 6
 * characters. afterTextChanged copies all three fields into UserName, VerifyNum and PassWord on
 * every edit and enables Submit only when every length fits; onClick works from those copies,
 * which stay null until the first edit. Requesting a code sends a GET and starts a Timer whose
 * background ticks post to handler, which counts the button label down on the UI thread and
 * re-enables the button at the end. Submitting sends the fields through UserRegisterTask and, on a
 * result of 1, hands the username and password to mListener.
 */
package io.almezo.login.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.async.GetJsonTask;
import io.almezo.login.R;
import io.almezo.login.register.RegisterModel;
import io.almezo.login.register.UserRegisterTask;

import java.util.Timer;
import java.util.TimerTask;

public class ForgotFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    public final static String TAG = "ForgotFragment";

    private Button Submit;
    private Button GetVerify;
    private EditText UserNameEt;
    private EditText VerifyNumEt;
    private EditText PassWordEt;
    private LinearLayout ShowPassword;
    private TextView mShowPasswordLabel;

    private String UserName;
    private String VerifyNum;
    private String PassWord;

    /**
     * Countdown length in milliseconds; 60000 gives a 60-second wait between code requests.
     */
    private long CONUT_DOWN_TIME = 60000;

    /**
     * Remaining milliseconds, set by initTimer and decremented by handler on the UI thread.
     */
    private long time;
    private Timer timer; //计时
    private TimerTask timerTask;

    private String strBefore = "获取验证码";
    private String strAfter = "秒后再次获取";

    /**
     * Receives one message per timer tick. With time starting at 60000 the label shows 60, 59 and
     * so on down to 0; on the tick that shows 0, time drops to -1000, so the button is re-enabled,
     * its label reset and the timer cancelled, which makes 61 ticks over about 60 seconds.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            GetVerify.setText(time / 1000 + strAfter);
            time -= 1000;
            if (time < 0) {
				/* 当小于0的时候,允许进行点击操作 */
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();
            }
        }


    };

    /**
     * Cancels and drops both the task and the timer so the next initTimer starts fresh; it does
     * nothing when neither exists.
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Must run before timer.schedule, since it creates the Timer and TimerTask that onClick
     * schedules. The task runs on the Timer's own thread, so it only posts an empty message and
     * leaves all UI changes to handler.
     */
    private void initTimer() {
        time = CONUT_DOWN_TIME;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("倒计时", time / 1000 + "s");
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer and removing pending messages before the view goes away keeps late
        // ticks from touching GetVerify.
        clearTimer();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "找回密码";
    }

    public static ForgotFragment newInstance() {
        ForgotFragment fragment = new ForgotFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot, container, false);

        Submit = (Button) rootView.findViewById(R.id.submit);
        GetVerify = (Button) rootView.findViewById(R.id.get_verify_code);
        UserNameEt = (EditText) rootView.findViewById(R.id.register_username);
        VerifyNumEt = (EditText) rootView.findViewById(R.id.register_verify_num);
        PassWordEt = (EditText) rootView.findViewById(R.id.register_password);
        ShowPassword = (LinearLayout) rootView.findViewById(R.id.show_password);
        mShowPasswordLabel = (TextView) rootView.findViewById(R.id.is_show_tv);

        ShowPassword.setOnClickListener(this);
        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);
        PassWordEt.addTextChangedListener(this);

        Submit.setOnClickListener(this);
        GetVerify.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every watched field calls this method, so all three values are reread on each edit, not
        // only the one that changed.
        UserName = UserNameEt.getText().toString();
        VerifyNum = VerifyNumEt.getText().toString();
        PassWord = PassWordEt.getText().toString();
        // Lengths count characters, not digits. Example: an 11-character number, a 5-character
        // code and an 8-character password leave Submit disabled until the sixth code character is
        // typed.
        if (UserName.length() == 11 && VerifyNum.length() == 6 && PassWord.length() >= 6) {
            Submit.setEnabled(true);
        } else {
            Submit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Disabled while the request runs so it cannot be sent twice; it is enabled again only
            // on failure, while on a result of 1 it stays disabled.
            Submit.setEnabled(false);
            UserRegisterTask task = new UserRegisterTask(UserName, PassWord, VerifyNum);
            task.setAsyncTaskListener(new AsyncTaskListener<Integer>() {
                public void onPostExecute(Integer result) {
                    if (result == 1) {
                        // The new credentials go out as "Username" and "Password" extras with the
                        // "PasswordChangeSuccess" interaction; nothing is sent when no listener is
                        // attached.
                        Intent in = new Intent();
                        in.putExtra("Username", UserName);
                        in.putExtra("Password", PassWord);
                        if (mListener != null) {
                            mListener.onFragmentInteraction("PasswordChangeSuccess", in);
                        }
                    } else {
                        Submit.setEnabled(true);
                        // The task can finish after the fragment is detached, when getActivity()
                        // returns null, so the toast is skipped then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "出错了！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    super.onPostExecute(result);
                }
            });
            task.execute(AppState.BASE_URL + "acc/password");
        }
        if (v.getId() == R.id.get_verify_code) {
            // UserName stays null until some field has been edited, so the null check must come
            // before the length test.
            if (UserName == null || UserName.length() != 11) {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                GetVerify.setEnabled(false);
                // No listener is attached to this request, so the countdown starts at once
                // whatever the request's outcome.
                GetJsonTask<RegisterModel> getVerifyTask = new GetJsonTask<RegisterModel>(RegisterModel.class);
                getVerifyTask.execute(AppState.BASE_URL + "acc/code?phone=" + UserName);
                initTimer();
                // Sets the label right away so 60 shows before the first tick; the first tick,
                // scheduled with delay 0, shows the same value and then starts decrementing.
                GetVerify.setText(time / 1000 + strAfter);
                timer.schedule(timerTask, 0, 1000);
            }
        }
        if (v.getId() == R.id.show_password) {
            // mPasswordShown is true while the plain-text transformation is applied. Each tap
            // switches to the other transformation and updates the label.
            if (mPasswordShown) {
                PassWordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPasswordShown = false;
                mShowPasswordLabel.setText("显示");
            } else {
                PassWordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPasswordShown = true;
                mShowPasswordLabel.setText("隐藏");
            }
        }
    }

    private boolean mPasswordShown = false;
}
