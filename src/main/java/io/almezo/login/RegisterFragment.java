/*
 * Runs the registration screen, which has a phone number field, a verification code field and a
 * password field, each with its own clear button. Every text change refreshes the cached field
 * values and turns the register button on only when the lengths match the required format. The
 * get-code button sends the code request and starts a one-second countdown. A Timer thread posts
 * messages to the handler, which updates the button label and re-enables it when the count runs
 * out. Register sends the cached values to the API, and on success it passes the credentials to
 * the host through mListener.
 */
package io.almezo.login;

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
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.RegisterModel;

import java.util.Timer;
import java.util.TimerTask;

// 用户注册
public class RegisterFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener {

    private TextView register_contract;
    public static final String TAG = "RegisterFragment";
    /**
     * These are snapshots of the three fields, refreshed on every text change by afterTextChanged;
     * onClick reads these rather than the EditTexts.
     */
    private String UserName;
    private String VerifyNum;
    private String PassWord;
    private EditText UserNameEt;  // 手机号
    private EditText VerifyNumEt; // 验证码
    private EditText PassWordEt;  // 密码
    private Button Register;
    private Button GetVerify;
    private View ClearBtn;
    private View ClearBtn2;
    private View ClearBtn3;

    /**
     * initTimer creates these two together and clearTimer tears them down together; null means no
     * countdown is scheduled.
     */
    private Timer timer;
    private TimerTask timerTask;
    // 验证码获取,计时
    private long time;
    /**
     * The value is in milliseconds, so 60*1000 = 60000 shows as 60 on the button, and each handler
     * tick subtracts 1000.
     */
    private long CONUT_DOWN_TIME=60*1000;
    private String strBefore="获取验证码";
    private String strAfter="秒后再次获取";

    @Override
    public String getTitle() {
        return "注册";
    }

    /**
     * Cancels and nulls both objects so that the next initTimer starts from fresh instances; when
     * nothing is scheduled it does nothing.
     */
    private void clearTimer(){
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
     * Resets time and builds a new timer and task but does not schedule them, so the caller must
     * call timer.schedule afterwards. The task only posts message 1, because the label change
     * happens in the handler.
     */
    private void initTimer(){
        time=CONUT_DOWN_TIME;
        timer=new Timer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                Log.i("倒计时", time / 1000 + "s");
                handler.sendEmptyMessage(1);
            }
        };
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so that no new messages arrive, then pending ones are dropped
        // so the handler does not touch GetVerify after destruction.
        clearTimer();
        handler.removeMessages(1);
        super.onDestroy();
    }

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);

        Register = (Button) rootView.findViewById(R.id.register);
        GetVerify = (Button) rootView.findViewById(R.id.get_verify_code);
        UserNameEt = (EditText) rootView.findViewById(R.id.register_username);
        VerifyNumEt = (EditText) rootView.findViewById(R.id.register_verify_num);
        PassWordEt = (EditText) rootView.findViewById(R.id.register_password);
        register_contract = (TextView) rootView.findViewById(R.id.register_contract);

        ClearBtn = rootView.findViewById(R.id.clear);
        ClearBtn2 = rootView.findViewById(R.id.clear2);
        ClearBtn3 = rootView.findViewById(R.id.clear3);

        // This fragment is the single listener for focus, text and clicks on every control, and
        // each callback tells the sources apart by focus or by view id.
        UserNameEt.setOnFocusChangeListener(this);
        VerifyNumEt.setOnFocusChangeListener(this);
        PassWordEt.setOnFocusChangeListener(this);

        UserNameEt.addTextChangedListener(this);
        VerifyNumEt.addTextChangedListener(this);
        PassWordEt.addTextChangedListener(this);

        Register.setOnClickListener(this);
        GetVerify.setOnClickListener(this);
        register_contract.setOnClickListener(this);

        ClearBtn.setOnClickListener(this);
        ClearBtn2.setOnClickListener(this);
        ClearBtn3.setOnClickListener(this);

        return rootView;
    }

    /**
     * Runs on the looper of the thread that built the fragment. Each message shows the current
     * seconds, then subtracts 1000. From 60000 the label reads 60, 59, … 0; after 0 is shown, time
     * becomes -1000, so the button is restored and the timer cleared, which makes 61 ticks in all.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            GetVerify.setText(time/1000 + strAfter);
            time-=1000;
            if(time < 0) {
                GetVerify.setEnabled(true);
                GetVerify.setText(strBefore);
                clearTimer();
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The watcher is shared and is not told which field changed, so only the field that has focus
     * gets its clear button updated.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 根据输入内容显示或隐藏clear按钮
        if (UserNameEt.hasFocus()) {

            if (UserNameEt.getText().toString().length() > 0) {
                ClearBtn.setVisibility(View.VISIBLE);
            } else {
                ClearBtn.setVisibility(View.GONE);
            }
        }

        if (VerifyNumEt.hasFocus()) {
            if (VerifyNumEt.getText().toString().length() > 0) {
                ClearBtn2.setVisibility(View.VISIBLE);
            } else {
                ClearBtn2.setVisibility(View.GONE);
            }
        }

        if (PassWordEt.hasFocus()) {
            if (PassWordEt.getText().toString().length() > 0) {
                ClearBtn3.setVisibility(View.VISIBLE);
            } else {
                ClearBtn3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rechecks all three fields whatever changed: 11 characters of phone, 6 of code and at least 6
     * of password enable Register. A 5-character password, for example, disables it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 输入符合要求时启用注册按钮

        UserName = UserNameEt.getText().toString();
        VerifyNum = VerifyNumEt.getText().toString();
        PassWord = PassWordEt.getText().toString();

        if(UserName.length() == 11 && VerifyNum.length() == 6 && PassWord.length() >= 6) {
            Register.setEnabled(true);
        } else {
            Register.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register) {

            // Disabled before the request to block repeat submissions; only a failure turns it
            // back on.
            Register.setEnabled(false);
            AlmezoVolleyClient.with(this).register(UserName, PassWord, VerifyNum,
                    new AlmezoApiHandler<RegisterModel>() {
                @Override
                public void onSuccess(int statusCode, RegisterModel response) {
                    Log.i(TAG, "Success");
                    Intent intent = new Intent();
                    intent.putExtra("Username", UserName);
                    intent.putExtra("Password",  PassWord);
                    // The host gets the "RegisterSuccess" event with the credentials in the
                    // Username and Password extras.
                    mListener.onFragmentInteraction("RegisterSuccess", intent);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    Log.e(TAG, response);
                    Register.setEnabled(true);
                    // A failure message containing "already" shows the name-taken toast, and every
                    // other failure shows the code-error toast. getContext is checked because the
                    // reply may arrive after the fragment has detached.
                    if(response.contains("already")) {
                        if( getContext() != null)
                            Toast.makeText(getContext(), "用户名已存在，请重试", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if( getContext() != null)
                            Toast.makeText(getContext(), "验证码错误或已过期，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if( v.getId() == R.id.get_verify_code ) {
            // UserName stays null until the first text change has run afterTextChanged.
            if (UserName == null || UserName.length() != 11){
                if ( getContext() != null)
                    Toast.makeText(getContext(),"请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }
                // The button is disabled and the countdown started right after the request is
                // sent, whatever the server answers, since both callbacks are empty; only the
                // handler re-enables it.
                GetVerify.setEnabled(false);
                AlmezoVolleyClient.with(this).getPhoneCode(UserName, new AlmezoApiHandler<RegisterModel>() {
                    @Override
                    public void onSuccess(int statusCode, RegisterModel response) {

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                    }
                });

                initTimer();
                // Sets the label at once so the old text never shows before the first tick; the
                // schedule has no delay and a 1000 ms period.
                GetVerify.setText(time / 1000 + strAfter);
                timer.schedule(timerTask, 0, 1000);
        }

        // Emptying a field fires the text watchers, which hides its clear button and disables
        // Register.
        if (v.getId() ==  ClearBtn.getId() ) {
            UserNameEt.setText(null);
        }

        if (v.getId() ==  ClearBtn2.getId() ) {
            VerifyNumEt.setText(null);
        }

        if (v.getId() == ClearBtn3.getId() ) {
            PassWordEt.setText(null);
        }

        // The agreement link is handed to the host as a "Web" event with the address in the Url
        // extra.
        if (v.getId() == R.id.register_contract) {
            Intent intent = new Intent();
            intent.putExtra("Url", "http://www.maker.example/yhxy.html");
            mListener.onFragmentInteraction("Web", intent);
        }
    }

    /**
     * Losing focus always hides the field's clear button. Gaining focus shows it only if the field
     * has text; otherwise the button keeps the GONE state it was given on blur.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == UserNameEt.getId() ) {
            if (!hasFocus) {
                ClearBtn.setVisibility(View.GONE);
            }
            else if( UserNameEt.getText().length() > 0 ) {
                ClearBtn.setVisibility(View.VISIBLE);
            }
        }

        if (v.getId() == PassWordEt.getId() ) {
            if (!hasFocus) {
                ClearBtn3.setVisibility(View.GONE);
            } else if( PassWordEt.getText().length() > 0 ) {
                ClearBtn3.setVisibility(View.VISIBLE);
            }
        }

        if (v.getId() == VerifyNumEt.getId() ) {
            if (!hasFocus) {
                ClearBtn2.setVisibility(View.GONE);
            } else if( VerifyNumEt.getText().length() > 0 ) {
                ClearBtn2.setVisibility(View.VISIBLE);
            }
        }
    }
}
