package com.dorlarex.dorlarex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.R;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends Activity {
    String downloadUrl;
    String message;
    EditText inputField;
    String resultText;
    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_bar_title_item);

        appContext = this;

        AdManager.getInstance().init();

        BaiduAppApi.getInstance().setCity("西安市");

        Button buttonV2 = (Button)findViewById(com.norrifen.modifysbapp.R.xml.phone_accessibility);
        buttonV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaiduAppApi.getInstance().fetchDetailByPackage(MainActivity.this, new BaiduCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.e("result1__", "111111111111111");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorText) {
                    }
                }, "com.melot.meshow", "board");

            }
        });

        Button buttonV3 = (Button)findViewById(com.norrifen.modifysbapp.R.id.baidu_demo_empty_btn);
        buttonV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        Button buttonV4 = (Button)findViewById(com.norrifen.modifysbapp.R.id.baidu_demo_board_btn);
        buttonV4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaiduAppApi.getInstance().fetchBoardDetail("2", new BaiduCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("___", result);
                        Toast.makeText(MainActivity.this.appContext, result, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorText) {
                    }
                }, 1);
            }
        });

        findViewById(com.norrifen.modifysbapp.R.id.baidu_demo_dlcomplete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduAppApi.getInstance().fetchSignedRequest(MainActivity.this.appContext, new BaiduCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(MainActivity.this.appContext, "下载回调成功!!!!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String errorText) {

                    }
                }, "http://m.baidu.com/api?action=dlcomplete&token=YOUR_TOKEN&from=YOUR_FROM_ID&type=app&dltype=new&refid=2317007967&tj=soft_10992165_1869465448_UC%E6%B5%8F%E8%A7%88%E5%99%A8&refp=action_appdetail&f=OGRmYzczNmY3NTcyNjM2NTJiNGQ0MjU1NDE0NDQzNDA3MDZmNzMyYjMxNDA2MjY5NjQyYjMxNDA2Mzc0NzIyYjMwMmUzMDMwMzAzMDMwMzA0MDc0NzI2MTZlNzMyYjMwNzc3NDY5NDc1NTZlNGIzMDRiMzk2ZDc3MzY0ODQ4NGM2ODMwNGI2ZTMwNjMzMDMwNTE3MzYxMzAzMDMwMzAzMDMwMzAzMDMwMzAzMDMwMzA2MTc5NmM0NzczNGI0MzZiNzY2NDQ1MzAzMDMwMzAzMDUwNDQzMDMwMzAzMDc3NDY3MzMwMzAzMDYxNjMzMDMwMzAzMDMwNGI1ZjM2MzAzMDU2MzU1ODZkMzAzNzM2NTI1OTczMzczMDY2NjE1MDRmMzI1NjZkMzA2NjMwMzAzMDMwNDQzMDMwMzAzMGFiNTg%3D&nchpr=1&charge_info=0g-AWxzoy00000a-_sD000000000000myDmDYq460H0a00at06000f000200000200n50000000000000000pnIVUs00000-8JT00000000000000000.uHdCIZwsrBtEui4MuAqLUB4Bmy-bIi4WUvYEuA7YmiqLpgP-uv7VuitLuhm4ny7buHn4rHczPW-9QdNjUA-dUA78Ty-xPW6vQh7spsK85y7bmgKsmgn0mywxTvqdThP-5Hm0mLFW5Hm1njb400.TMw9u1d9uH0s0A7sTA-b5H00TA-b5HD3PWbYPWRYPj60TA7Wpv49UyRqmvqVQ-NjHyqBpyk-0ZPGujYs0A7sTA49UyRqNR5hVmOCG3W-hp60Tv-YuNqGujYzP0K9TZKxpy4hUdqGujYznjb0ULPxIZ-suHYk0A-1gvG9pykBThN9p1Ys0A7sT7qYXgK-5Hc0IgP-T-qYXgK-5Hcsn0KVI7q1Thnqn0KdmdqdTvNzgv-b5Hc1nHcdP1Dd0ZKWpjYknj0snfK9u7qVUvw-5H00Iy7YIZcqn0KhUHYV0AdW5HDknHRzPfK9TA-b5HKxn7tvrjm0uhN8UANG5fK1Tvsqn0KzTA-b5HnY0ZFWpyfqn0KsIZ-suHYs0A7Muy-b5H00uvN8uANzpyfqn0KBI7q1Thnqn0K9TA-xpvN45HDzPWnLnyubPWD3nAFhrj0znWFWm1NWuHuBrjN-mWIW0AFYgvmqnWDk0AFYgLPWpjY0mMwxTvPCUWY0XyPC5HD0uMfqnfK1gLF9IA-E5H08P10snj0s0ZPWpjY0uynqRjc3PjT0pgPxmyfqnfKWThnqnWTznWc0");

            }
        });

    }

    class StringPair {

        public StringPair(String first, String second) {
            super();
            this.first = first;
            this.second = second;
        }

        public StringPair() {
            super();
        }

        public String getFirst() {
            return first;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public String getSecond() {
            return second;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        String first;
        String second;
    }
}
