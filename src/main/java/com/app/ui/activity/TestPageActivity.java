/*
 * Test-only screen for changing the server environment name, the fid and a location. Picks only
 * update the labels and the province, city and area pairs. Nothing is stored until Save, which
 * writes the environment, resets ServerConfig, writes the fid and saves config, then builds a
 * LocationInfo from area. The pairs start from fixed defaults, are replaced by
 * ChangeResidenceDialog choices, and setAreaData copies them into the address label and into area.
 */
package com.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.Area;
import com.app.model.IdNamePair;
import com.app.model.LocationInfo;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.widget.dialog.ChangeResidenceDialog;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ServerConfig;
import com.yy.util.text.StringUtil;

/**
 * @description 测试环境切换页面
 *
 */
public class TestPageActivity extends YYBaseActivity {
    /**
     * et_test_fid holds an EditText under the TextView type; getText and setText still work
     * through it.
     */
    private TextView et_test_fid,tv_test_env,tv_test_address;
    /**
     * Current province, city and area choice, also handed to the residence dialog as its starting
     * selection.
     */
    public IdNamePair provinceIdPair, cityIdPair,  areaIdPair;
    /**
     * Numeric-id copy of the pairs built by setAreaData; its names are what Save writes into
     * LocationInfo.
     */
    private Area area;//当前地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_page_layout);
        ActionBarFragment headerFrag = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        headerFrag.setLeftButton(R.drawable.btn_back_selector,
                new ActionBarFragment.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmsAgent.onEvent(mContext, "btnBack");
                        finish();
                    }
                });
        headerFrag.setTitle("测试环境信息");
        // area and all three pairs must exist before setAreaData runs at the end of onCreate,
        // because it dereferences them.
        area = new Area();
        provinceIdPair = new IdNamePair();
        provinceIdPair.setId("5");
        provinceIdPair.setName("安徽");
        cityIdPair = new IdNamePair();
        cityIdPair.setId("105");
        cityIdPair.setName("马鞍山");
        areaIdPair = new IdNamePair();
        areaIdPair.setId("1053");
        areaIdPair.setName("市区");

        tv_test_env = (TextView) findViewById(R.id.tv_test_env);
        et_test_fid = (EditText) findViewById(R.id.et_test_fid);
        tv_test_address = (TextView) findViewById(R.id.tv_test_address);
        // Shows the environment currently in use so that Save without picking keeps it.
        tv_test_env.setText(ToastUtil.getEnvironment());
        et_test_fid.setText(YYApplication.getInstance().getFid());

        RelativeLayout rv_test_env = (RelativeLayout)findViewById(R.id.rv_test_env);
        rv_test_env.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Choosing an item only changes the label; the value is applied on Save.
                final CharSequence[] items = { "product", "huluprep", "hulumndev" };
                new AlertDialog.Builder(TestPageActivity.this).setTitle("选择环境")
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String selectString = items[which].toString();
                                tv_test_env.setText(selectString);
                            }
                        }).show();
            }
        });
        RelativeLayout rv_test_address = (RelativeLayout)findViewById(R.id.rv_test_address);
        rv_test_address.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                addressDialog();
            }
        });

        Button btn_test_save = (Button)findViewById(R.id.btn_test_save);
        btn_test_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String env = tv_test_env.getText().toString().trim();
                String fid = et_test_fid.getText().toString().trim();
                // An empty label skips the update; ServerConfig.reset is called only after the new
                // name is stored.
                if (!StringUtil.isEmpty(env)) {
                    YYApplication.getInstance().setEnv(env);
                    ServerConfig.reset();
                }
                // saveConfig runs only inside this branch, so it is skipped when the fid field is
                // blank.
                if (!StringUtil.isEmpty(fid)) {
                    YYApplication.getInstance().setFid(fid);
                    YYApplication.getInstance().saveConfig();
                }
                // The "" + prefixes turn each name into a String, so a null name becomes the text
                // "null"; the remaining arguments are passed as empty strings and fixed numbers.
                if(area != null){
                    LocationInfo locationInfo = new LocationInfo(
                            "",""+area.getProvinceName(),""+area.getCityName(),""+area.getAreaName(),
                            "","","",0,0,0,0,161,"");
                    YYApplication.getInstance().setLocationInfo(locationInfo);
                }
                ToastUtil.showToast("保存成功");
                finish();
            }
        });

        setAreaData();
    }

    private void addressDialog(){
        // The dialog opens on the current pairs; the listener is attached after show and fires
        // later when the user confirms.
        ChangeResidenceDialog residenceDialog = ChangeResidenceDialog.newInstance("change_home_range", provinceIdPair, cityIdPair, areaIdPair);
        residenceDialog.show(getSupportFragmentManager(), "dialog");
        residenceDialog.setOnCompleteListener(new ChangeResidenceDialog.OnCompleteListener() {
            @Override
            public void onComplete(Object selectProvince, Object selectCity, Object selectArea) {
                // A null or non-IdNamePair result keeps the previous pair for that level.
                if(selectProvince != null && selectProvince instanceof IdNamePair) {
                    provinceIdPair = (IdNamePair)selectProvince;
                }
                if(selectCity != null && selectCity instanceof IdNamePair) {
                    cityIdPair = (IdNamePair)selectCity;
                }
                if(selectArea != null && selectArea instanceof IdNamePair) {
                    areaIdPair = (IdNamePair)selectArea;
                }
                setAreaData();
            }
        });
    }

    /**
     * Requires province and city to be non-null; areaIdPair is read as well, so it must also be
     * set.
     */
    private void setAreaData() {
        if( provinceIdPair!= null && cityIdPair != null ) {
            String address = provinceIdPair.getName() + cityIdPair.getName() + areaIdPair.getName();
            tv_test_address.setText(address);
        }
        if( provinceIdPair!= null && cityIdPair != null ) {
            area.setProvinceName(provinceIdPair.getName());
            // Integer.valueOf throws NumberFormatException for a non-numeric or null id, which is
            // stored as 0; for example "5" gives 5 and "abc" gives 0.
            try {
                area.setProvinceId(Integer.valueOf(provinceIdPair.getId()));
            } catch (NumberFormatException e) {
                area.setProvinceId(0);
            }
            try {
                area.setCityId(Integer.valueOf(cityIdPair.getId()));
            } catch (NumberFormatException e) {
                area.setCityId(0);
            }
            area.setCityName(cityIdPair.getName());
            try {
                area.setAreaId(Integer.valueOf(areaIdPair.getId()));
            } catch (NumberFormatException e) {
                area.setAreaId(0);
            }
            area.setAreaName(areaIdPair.getName());
        }
    }


}
