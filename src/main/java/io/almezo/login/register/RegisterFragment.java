/*
 * Registration screen: the user enters an 11-character user name, which the get-code button sends
 * as the phone number, a six-character verification code and a password, and the register button
 * is enabled only when all three fit. The get-code button asks the server to send a code and
 * starts a 60-second countdown on the button. A Timer drives the countdown by posting to a
 * Handler. The register button runs UserRegisterTask with the current values. Its integer result
 * either hands the credentials to the host through mListener or shows an error toast.
 */
package io.almezo.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.async.GetJsonTask;
import io.almezo.login.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A {@link Fragment} subclass.
 */
public class RegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    public static final String TAG = "RegisterFragment";

    private Button Register;
    private Button GetVerify;
    private EditText UserNameEt;
    private EditText VerifyNumEt;
    private EditText PassWordEt;


    private String UserName;
    private String VerifyNum;
    private String PassWord;

    //获取验证码相关
    private long CONUT_DOWN_TIME = 60 *1000;
    private long time;
    /**
     * Button labels: strBefore while a code can be requested, strAfter appended to the remaining
     * seconds, e.g. "60秒后再次获取".
     */
    private String strBefore = "获取验证码";
    private String strAfter = "秒后再次获取";
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Cancels and drops both timer objects. A cancelled Timer can't schedule again, so nulling
     * them makes initTimer build fresh ones for the next request.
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
     * Resets the remaining time to 60000 ms and builds a new Timer and task for the caller to
     * schedule. The task runs on the timer's own thread, so it only sends message 1 and leaves
     * view changes to the handler.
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

    /**
     * Runs each tick on the thread that created the fragment: it shows the current seconds, then
     * subtracts one second. Trace: ticks show 60, 59 … 0. After showing 0, time becomes -1000, so
     * the button is re-enabled with strBefore and the timer is cleared, about 60 seconds after the
     * click.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetVerify.setText(time / 1000 + strAfter);
            time -= 1000;
            if (time < 0) {
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();
            }
        }
    };

    @Override
    public String getTitle() {
        return "注册";
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        Register = (Button) rootView.findViewById(R.id.register);
        GetVerify = (Button) rootView.findViewById(R.id.get_verify_code);
        UserNameEt = (EditText) rootView.findViewById(R.id.register_username);
        VerifyNumEt = (EditText) rootView.findViewById(R.id.register_verify_num);
        PassWordEt = (EditText) rootView.findViewById(R.id.register_password);

        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);
        PassWordEt.addTextChangedListener(this);

        Register.setOnClickListener(this);
        GetVerify.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called after any of the three fields changes; it rereads all three, so the button reflects
     * the whole form and onClick sees the latest values. E.g. an 11-character name, a 6-character
     * code and a 5-character password keep register disabled until a sixth password character is
     * typed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        UserName = UserNameEt.getText().toString();
        VerifyNum = VerifyNumEt.getText().toString();
        PassWord = PassWordEt.getText().toString();
        if(UserName.length() == 11&&VerifyNum.length() ==6&&PassWord.length()>=6){
            Register.setEnabled(true);
        }else{
            Register.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.register){
            // Disabled while the request is in flight; only the error branches below re-enable it.
            Register.setEnabled(false);
            UserRegisterTask mAuthTask = new UserRegisterTask(UserName, PassWord ,VerifyNum);
            mAuthTask.setAsyncTaskListener(new AsyncTaskListener<Integer>() {
                @Override
                public void onPostExecute(Integer result) {
                    // Result codes come from UserRegisterTask: 1 is success and 2 is a taken name.
                    // Anything else, including 0 when the request threw, shows the code error.
                    if(result==1) {
                        Intent intent = new Intent();
                        intent.putExtra("Username",UserName);
                        intent.putExtra("Password", PassWord);
                        mListener.onFragmentInteraction("RegisterSuccess", intent);
                    }
                    else if(result==2) {
                        Register.setEnabled(true);
                        // getActivity() is checked because the fragment may be detached by the
                        // time the request finishes.
                        if (getActivity() != null) Toast.makeText(getActivity(), "用户名已存在,请重试", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Register.setEnabled(true);
                        if (getActivity() != null) Toast.makeText(getActivity(), "验证码错误或已过期,请重试", Toast.LENGTH_SHORT).show();
                    }
                    super.onPostExecute(result);
                }
            });
            mAuthTask.execute(AppState.BASE_URL + "acc/reg");
        }
        if(v.getId() == R.id.get_verify_code){
            // UserName stays null until some field has changed, since only afterTextChanged sets
            // it.
            if(UserName!=null&&UserName.length()==11){
                GetVerify.setEnabled(false);
                // The response to this request isn't read; the countdown starts as soon as it is
                // sent.
                GetJsonTask<RegisterModel> GetVerifyTask=new GetJsonTask<RegisterModel>(RegisterModel.class);
                GetVerifyTask.execute(AppState.BASE_URL+"acc/code?phone="+UserName);
                initTimer();
                // Set before scheduling so the label changes at once; the first tick runs with no
                // delay.
                GetVerify.setText(time / 1000 + strAfter);
                timer.schedule(timerTask, 0, 1000);

            }
            else
            {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
