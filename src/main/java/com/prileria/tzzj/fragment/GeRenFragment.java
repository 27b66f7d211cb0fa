/*
 * Runs the personal-center screen: it inflates the layout, wires eight clickable views to one
 * click handler, and refreshes login and push state from the "config" preferences each time the
 * fragment resumes. onResume posts a short delayed task that reads the stored phone and push flag,
 * then updates the number label, the logout row and the push icon. onClick branches on the view id
 * to open activities, show dialogs, toggle the polling push service and log out. The push toggle
 * and logout write through the preferences editor created in that resume task, so they depend on
 * it having run first.
 */
package com.prileria.tzzj.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileria.tzzj.R;
import com.prileria.tzzj.activity.DisembarkActivity;
import com.prileria.tzzj.activity.MoNiActivity;
import com.prileria.tzzj.push.PollingService;
import com.prileria.tzzj.push.PollingUtils;
import com.prileria.tzzj.tool.NetworkCenter;

/**
 * @desc 个人中心Fragment
 */
public class GeRenFragment extends Fragment implements View.OnClickListener {

    /**************************
     * 登陆页面的请求码和结果码
     ****************************/
    public static final int REQUEST_CODE = 999;
    public static final int RESULT_CODE = 998;

    /**
     * Root view kept so onClick can still look up children such as gg_lay after inflation.
     */
    private View view;

    private LinearLayout geren, software, internal, destroy, set_yj, disembark, close_gg;

    private TextView userNumber;

    private ImageView huantu, goto_hd;

    /**
     * Assigned only inside the onResume task; the set_yj and destroy branches read and write
     * through it and the editor below.
     */
    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    private AlertDialog.Builder builder;

    /**
     * Mirrors the stored "isPush" flag; true means the polling service was started by the set_yj
     * toggle.
     */
    private boolean isPush;

    /**
     * Falls back to "no" when nothing is stored, which can never pass the 11-character login
     * check.
     */
    private String phone;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_geren, container, false);
        initview();
        return view;
    }

    /**
     * Looks up the widgets and makes this fragment the listener for every clickable row, so all
     * taps arrive in onClick and are told apart by id.
     */
    private void initview() {

        userNumber = (TextView) view.findViewById(R.id.user_number);

        disembark = (LinearLayout) view.findViewById(R.id.disembark);

        geren = (LinearLayout) view.findViewById(R.id.geren_banben);

        software = (LinearLayout) view.findViewById(R.id.geren_ruanjian);

        internal = (LinearLayout) view.findViewById(R.id.geren_huancun);

        destroy = (LinearLayout) view.findViewById(R.id.destroy);

        huantu = (ImageView) view.findViewById(R.id.self_img_yj);

        set_yj = (LinearLayout) view.findViewById(R.id.set_yj);

        goto_hd = (ImageView) view.findViewById(R.id.goto_hd);

        close_gg = (LinearLayout) view.findViewById(R.id.close_gg);

        close_gg.setOnClickListener(this);

        goto_hd.setOnClickListener(this);

        set_yj.setOnClickListener(this);

        disembark.setOnClickListener(this);

        destroy.setOnClickListener(this);

        geren.setOnClickListener(this);

        software.setOnClickListener(this);

        internal.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**************
         * 短暂延时后读取配置并刷新界面
         *************/
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the task runs on the UI thread about 5 ms
        // later and may touch the views directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                editor = sp.edit();
                isPush = sp.getBoolean("isPush", false);
                phone = sp.getString("phone", "no");
                // Only an 11-character value counts as a logged-in number: "no" (length 2) and ""
                // after logout (length 0) leave the label unchanged, while a stored number shows
                // the logout row and disables the login row.
                if (phone.length() == 11) {
                    userNumber.setText(phone);
                    destroy.setVisibility(View.VISIBLE);
                    disembark.setClickable(false);
                }
                // A true flag shows mian_off and a false flag shows mian_on; the set_yj branch
                // keeps the same mapping when it toggles.
                if (isPush) {
                    huantu.setBackgroundResource(R.drawable.mian_off);
                } else {
                    huantu.setBackgroundResource(R.drawable.mian_on);
                }
                huantu.postInvalidate();
            }
        }, 5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_hd:
                startActivity(new Intent(getActivity(), MoNiActivity.class));
                break;
            case R.id.close_gg:
                view.findViewById(R.id.gg_lay).setVisibility(View.GONE);
                break;
            /**********
             * 跳转登陆页面
             *********/
            case R.id.disembark:
                Intent intent = new Intent(getActivity(), DisembarkActivity.class);
                // REQUEST_CODE tags this launch so the result of the login activity can be matched
                // to it.
                startActivityForResult(intent, REQUEST_CODE);
                break;
            /*************
             * 弹出对话框版本信息
             *******************/
            case R.id.geren_banben:
                String version = NetworkCenter.getVersion(getActivity());
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("版本提示");
                builder.setMessage("当前版本为 " + version + " 暂无更新!");
                // An empty listener still closes the dialog when the button is pressed.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            /*************************
             * 软件介绍
             *************************/
            case R.id.geren_ruanjian:
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage(R.string.info);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            /**********************
             * 缓存清理提示
             **********************/
            case R.id.geren_huancun:
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("是否清除缓存");
                // Confirming only shows a toast message.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "缓存已经清理", Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
                break;
            case R.id.set_yj:
                // Reads the flag from preferences instead of the field, so the stored value
                // decides the toggle. For example, a stored true switches the icon to mian_on,
                // stops the service and stores false.
                isPush = sp.getBoolean("isPush", false);
                if (isPush) {
                    huantu.setBackgroundResource(R.drawable.mian_on);
                    PollingUtils.stopPollingService(getActivity(), PollingService.class,
                            "com.example.service.PollingService");
                    editor.putBoolean("isPush", false);
                } else {
                    huantu.setBackgroundResource(R.drawable.mian_off);
                    editor.putBoolean("isPush", true);
                    // Start and stop pass the same service class and action string.
                    PollingUtils.startPollingService(getActivity(), 5, PollingService.class,
                            "com.example.service.PollingService");
                }
                // commit writes synchronously, so the next resume reads the new flag.
                editor.commit();
                break;
            case R.id.destroy:
                // Clearing the stored phone to "" makes the next resume fail the 11-character
                // check, so the number is not shown again.
                editor.putBoolean("islogin", false);
                editor.putString("phone", "");
                editor.commit();
                userNumber.setText("未登陆");
                destroy.setVisibility(View.GONE);
                userNumber.postInvalidate();
                destroy.postInvalidate();
                // Re-enables the login row that onResume disabled while a number was shown.
                disembark.setClickable(true);
                disembark.postInvalidate();

                break;
            default:
                break;


        }
    }


}
