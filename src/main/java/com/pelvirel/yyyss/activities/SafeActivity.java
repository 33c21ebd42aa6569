/*
 * Runs in one of two modes chosen by the request code: setting up a security question and answer,
 * or answering the stored question to reset the unlock secret. The question index and the answer
 * are kept in MMKV under safe_question and safe_answer. Setup mode saves both and returns
 * RESULT_OK. Forget mode compares the typed answer with the saved one and, on a match, opens the
 * gesture or password setup screen according to lock_theme. A popup list built in initPopWindow
 * lets the user change the question, but only in setup mode. The follow-up screen's result is
 * passed back before this screen closes.
 */
package com.pelvirel.yyyss.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tallaria.seven_lockseries.constant.StartActReqCode;
import com.example.zhouwei.library.CustomPopWindow;
import com.pelvirel.yyyss.R;
import com.pelvirel.yyyss.adapter.QuestionAdapter;
import com.pelvirel.yyyss.widget.OnRVItemClickListener;
import com.pelvirel.yyyss.widget.SpacesItemDecoration;

import java.util.Arrays;
import java.util.List;

import pers.cxd.corelibrary.base.BaseAct;
import pers.cxd.corelibrary.base.UiComponent;
import pers.cxd.corelibrary.util.MMKVUtil;
import pers.cxd.corelibrary.util.ScreenUtil;
import pers.cxd.corelibrary.util.ToastUtil;
import pers.cxd.corelibrary.util.ViewUtil;

public class SafeActivity extends BaseAct implements View.OnClickListener {
    /**
     * Selects the mode; it equals the request code that start used, so the caller gets its result
     * under the same code.
     */
    private int requestCode;
    private int questionIndex;
    private String answer;
    private List<String> questions;
    private CustomPopWindow popWindow;
    private QuestionAdapter adapter;

    TextView tv_title;
    TextView tvQuestion;
    EditText etAnswer;
    TextView tvSubmit;
    ImageView questionArrow;

    /**
     * code is used both as the request code and as the mode extra read in setUp.
     */
    public static void start(UiComponent caller, int code) {
        caller.startActivityForResult(new Intent(caller.getContext(), SafeActivity.class)
                .putExtra("code", code), code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe;
    }

    @Override
    public void setUp(Bundle savedInstanceState) {
        ScreenUtil.setSystemUiFlag(getWindow(), true, false, false, false);
        ViewUtil.setStatusBarPadding(findViewById(R.id.cl_toolbar));
        ViewUtil.setDoFinishOnClickListener(findViewById(R.id.iv_back));
        // A missing extra falls back to SAFE_CODE, which is the setup mode.
        requestCode = getIntent().getIntExtra("code", StartActReqCode.SAFE_CODE);

        tv_title = findViewById(R.id.tv_title);
        tvQuestion = findViewById(R.id.tvQuestion);
        etAnswer = findViewById(R.id.etAnswer);
        tvSubmit = findViewById(R.id.tvSubmit);
        questionArrow = findViewById(R.id.questionArrow);
        tvQuestion.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // Stored question index, 0 if none has been saved. It indexes the safe_question array, so
        // it must stay within that array.
        questionIndex = MMKVUtil.decode("safe_question", 0);
        questions = Arrays.asList(getResources().getStringArray(R.array.safe_question));
        tvQuestion.setText(questions.get(questionIndex));

        if (requestCode == StartActReqCode.SAFE_FORGET_CODE) {
            tv_title.setText("忘记密码");
            tvSubmit.setText("重置密码");
            // In forget mode the question is fixed to the stored one, because the answer is
            // checked against it.
            tvQuestion.setEnabled(false);
            questionArrow.setVisibility(View.GONE);
        } else {
            tv_title.setText("设置安全问题");
            tvSubmit.setText("确定");
            // Prefills any saved answer so the user can edit it.
            answer = MMKVUtil.decode("safe_answer", String.class);
            if (!TextUtils.isEmpty(answer)) {
                etAnswer.setText(answer);
            }
        }
        //初始化popWindow
        initPopWindow();
    }

    /**
     * 初始化问题选择弹出框
     */
    private void initPopWindow() {
        View contentView = View.inflate(this, R.layout.item_question, null);
        RecyclerView questionRecyclerView = contentView.findViewById(R.id.questionRecyclerView);
        // Picking an item changes only the displayed question and questionIndex; the index is
        // saved only on submit in setup mode.
        adapter = new QuestionAdapter(questions, new OnRVItemClickListener<QuestionAdapter.VH, String>() {
            @Override
            public void onItemClick(QuestionAdapter.VH holder, String data, View view, int pos) {
                questionIndex = pos;
                tvQuestion.setText(questions.get(questionIndex));
                popWindow.dissmiss();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        questionRecyclerView.setLayoutManager(layoutManager);
        questionRecyclerView.addItemDecoration(new SpacesItemDecoration(SpacesItemDecoration.px2dp(16.0F)));
        questionRecyclerView.setAdapter(adapter);

        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvQuestion:
                popWindow.showAsDropDown(tvQuestion);
                break;
            case R.id.tvSubmit:
                // The answer is trimmed, so whitespace-only input counts as empty. Saved answers
                // are trimmed too, so the comparison below works on trimmed text on both sides.
                answer = etAnswer.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastUtil.showShort("请输入答案！");
                    return;
                }
                if (requestCode == StartActReqCode.SAFE_FORGET_CODE) {
                    if (answer.equals(MMKVUtil.decode("safe_answer", String.class))) {
                        ToastUtil.showShort("回答正确");
                        // lock_theme defaults to 1. A value of 1 opens gesture setup and 2 opens
                        // password setup; any other value opens nothing. The use_enhance_pwd flag,
                        // default false, is passed through to either screen.
                        Integer themeId = MMKVUtil.decode("lock_theme", 1);
                        if (themeId == 1) {
                            SetUnlockGestureActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
                        } else if (themeId == 2) {
                            SetUnlockPwdActivity.startForResult(this, MMKVUtil.decode("use_enhance_pwd", false));
                        }
                    } else {
                        ToastUtil.showShort("回答错误");
                    }
                } else {
                    // The question index and answer are saved together, so forget mode later shows
                    // the question that matches the saved answer.
                    MMKVUtil.encode("safe_question", questionIndex);
                    MMKVUtil.encode("safe_answer", answer);
                    ToastUtil.showShort("设置成功！");
                    //成功界面返回
                    setResult(RESULT_OK);
                    finish();
                }

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
        }
        finish();
    }
}
