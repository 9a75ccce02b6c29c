/*
 * Form for creating a consignee address or editing an existing one, chosen by the
 * KEY_ADDRESS_EDIT_POSITION extra. initData loads the consignee at that index from
 * ConsigneeManager, setupViews pre-fills the fields and selectedCity from it, and the city picker
 * callback replaces selectedCity with the joined province, city and area names. On confirm the
 * fields are checked in a fixed order, a new Consignee is built and either written over the edited
 * index or added, and the screen finishes without setting a result.
 */
package com.mirivik.cmpoints.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.base.BaseActivity;
import com.mirivik.cmpoints.cascade.widget.CityPicker;
import com.mirivik.cmpoints.util.DebugLog;
import com.mirivik.cmpoints.engine.ConsigneeManager;
import com.mirivik.cmpoints.entity.Consignee;

import java.util.regex.Pattern;

public class NewAddressActivity extends BaseActivity implements CityPicker.OnAddressSelectListener {

    private ImageView backImage;

    private TextView editButton;

    private TextView titleView;

    private EditText nameEdit;

    private EditText phoneEdit;

    private LinearLayout addressLayout;

    private EditText detailEdit;

    private CheckBox defaultCheck;

    private Button confirmButton;

    private CityPicker cityPicker;

    private TextView addressText;

    /**
     * Null until a city is picked or pre-filled from an edited consignee; the confirm check treats
     * null as no city chosen.
     */
    private String selectedCity;

    /**
     * Non-null only in edit mode; it decides both the title and whether confirm updates or adds.
     */
    private Consignee consignee;

    /**
     * Index into ConsigneeManager's list, or -1 for a new address.
     */
    private int editPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 is the default when the extra is missing and means create mode; any other value must
        // be a valid index into the manager's current list.
        editPosition = getIntent().getIntExtra("KEY_ADDRESS_EDIT_POSITION", -1);
        if (editPosition != -1) {
            consignee = ConsigneeManager.getInstance().getConsignees().get(editPosition);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backImage = (ImageView) findViewById(R.id.actionbar_iv_home);
        editButton = (TextView) findViewById(R.id.action_bar_edit);
        titleView = (TextView) findViewById(R.id.actionbar_tv_title);
        nameEdit = (EditText) findViewById(R.id.newaddress_edt_name);
        phoneEdit = (EditText) findViewById(R.id.newaddress_edt_number);
        addressLayout = (LinearLayout) findViewById(R.id.newaddress_ll_address);
        detailEdit = (EditText) findViewById(R.id.newaddress_edt_address_detail);
        defaultCheck = (CheckBox) findViewById(R.id.newaddress_cb_default);
        confirmButton = (Button) findViewById(R.id.newaddress_btn_confirm);
        addressText = (TextView) findViewById(R.id.newaddress_tv_select_address);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        if (consignee != null) {
            titleView.setText("编辑收货地址");
            nameEdit.setText(consignee.getName());
            phoneEdit.setText(consignee.getNumber());
            addressText.setText(consignee.getCity());
            // Uses the same dark grey that onCitySelected sets once an address is shown.
            addressText.setTextColor(Color.parseColor("#333333"));
            detailEdit.setText(consignee.getAddress());
            DebugLog.log(consignee.isDefault() + "");
            defaultCheck.setChecked(consignee.isDefault());
            selectedCity = consignee.getCity();
        } else {
            titleView.setText("新建收货地址");
        }
        backImage.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        // The picker reports back through onCitySelected, since this activity is registered as its
        // listener.
        cityPicker = new CityPicker(this);
        cityPicker.setOnAddressSelectListener(this);
    }

    @Override
    protected void bindListeners() {
        addressText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cityPicker.show();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and detail are trimmed, so entries made only of spaces count as empty.
                String name = nameEdit.getText().toString().trim();
                String detail = detailEdit.getText().toString().trim();
                String number = phoneEdit.getText().toString();
                // Checks run in this order and only the first failure is shown: name, number,
                // city, detail, then phone format.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(NewAddressActivity.this, "亲，姓名不能为空哦", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(number)) {
                    Toast.makeText(NewAddressActivity.this, "亲，手机号不能为空哦", Toast.LENGTH_SHORT).show();
                } else if (selectedCity == null) {
                    Toast.makeText(NewAddressActivity.this, "亲，请先选择城市", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(detail)) {
                    Toast.makeText(NewAddressActivity.this, "亲，详细地址不能为空哦", Toast.LENGTH_SHORT).show();
                }else if(!isValidPhone(number)){
                    Toast.makeText(NewAddressActivity.this, "亲，请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }else {
                    // A fresh Consignee is always built; in edit mode it replaces the entry at
                    // editPosition instead of changing the loaded object.
                    Consignee newConsignee = new Consignee();
                    newConsignee.setDefault(defaultCheck.isChecked());
                    newConsignee.setName(name);
                    newConsignee.setAddress(detail);
                    newConsignee.setNumber(number.trim());
                    newConsignee.setCity(selectedCity);
                    if (consignee != null) {
                        ConsigneeManager.getInstance().updateConsignee(newConsignee, editPosition);
                    } else {
                        DebugLog.log("add consignee");
                        ConsigneeManager.getInstance().addConsignee(newConsignee);
                    }
                    // Finishes without setResult; OrderConfirmActivity reads the manager's list
                    // afterwards rather than a returned intent.
                    finish();
                }
            }
        });
    }

    private boolean isValidPhone(String phone){
        // Matches exactly 11 characters: a leading 1, one character from the bracketed set, then
        // nine digits; for example 13812345678 passes, while 12812345678 or any 10-digit number
        // fails.
        return Pattern.matches("^1[3|4|5|7|8][0-9]\\d{8}$", phone);
    }


    @Override
    public void onCitySelected(String provinceName, String cityName, String areaName) {
        // Names are joined with no separator, so "A", "B" and "C" become "ABC"; this string is
        // what confirm stores as the consignee's city.
        selectedCity = provinceName + cityName + areaName;
        addressText.setText(selectedCity);
        addressText.setTextColor(Color.parseColor("#333333"));
        cityPicker.dismiss();
    }
}
