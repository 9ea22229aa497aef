/*
 * Form screen that either creates a shipping address or edits one passed in the "shop_address"
 * intent extra. In edit mode, the fields and the three CityBean holders are filled from that
 * AddressData and a delete row is shown. Saving validates the form, then calls the presenter's
 * addAddress or updateAddress depending on whether addressData is null. In edit mode, the default
 * switch and the delete row send requests at once. Results arrive in onModelResult, which closes
 * the screen after add, update or delete, flips the switch back after a failed default change, and
 * posts an AddressUpdateModel after each success.
 */
package com.calnelor.education.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calnelor.baselib.activity.PortraitBaseActivity;
import com.calnelor.baselib.core.CommonUtils;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.baselib.view.ToastUtils;
import com.calnelor.education.R;
import com.calnelor.education.shopping.presenter.AddressPresenter;
import com.calnelor.education.shopping.utils.AddressFormatter;
import com.calnelor.education.util.PhoneValidator;
import com.calnelor.education.shop.model.AddShippingModel;
import com.calnelor.education.shop.model.AddressData;
import com.calnelor.education.shop.model.AddressUpdateModel;
import com.calnelor.education.shop.model.CancelSetDefAddressModel;
import com.calnelor.education.shop.model.DeleteAddressModel;
import com.calnelor.education.shop.model.SetDefAddressModel;
import com.calnelor.education.shop.model.UpdateShippingModel;
import com.calnelor.education.shop.view.CityPickerDialog;
import com.calnelor.pickview.model.CityBean;

import org.greenrobot.eventbus.EventBus;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 添加、编辑 购物地址
 */
public class AddShippingAddressActivity extends PortraitBaseActivity implements View.OnClickListener, CityPickerDialog.OnCityPickedListener, CancelAdapt {
    private AddressPresenter presenter;
    /**
     * Null in add mode. When set, it sends save down the update branch and supplies the id for the
     * update, delete and default requests.
     */
    private AddressData addressData;
    private TitleBar titleBar;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private EditText addressEdit;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch defaultSwitch;
    private LinearLayout regionLayout;
    private LinearLayout deleteLayout;

    /**
     * These start as empty beans, so save and the picker can read them before anything is picked.
     * In add mode, the empty province name blocks saving until onCityPicked replaces all three.
     */
    private CityBean province = new CityBean();
    private CityBean city = new CityBean();
    private CityBean district = new CityBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        // The order matters: initData sets the title and the delete row's visibility on views that
        // initViews looks up first.
        initViews();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.setRightText(getString(R.string.shop_operator_save));
        titleBar.setRightTextColor(getResources().getColor(R.color.colorPrimaryEnable));

        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        cityText = findViewById(R.id.tv_city);
        addressEdit = findViewById(R.id.et_address);
        defaultSwitch = findViewById(R.id.switch_default);
        regionLayout = findViewById(R.id.ll_region);
        deleteLayout = findViewById(R.id.ll_delete);
        regionLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                // Unlike the name and address, the phone is not trimmed, so it reaches the
                // validator exactly as typed.
                String phone = phoneEdit.getText().toString();
                String address = addressEdit.getText().toString().trim();
                // The checks run in the order name, phone, address, region, and only the first
                // failure is shown as a toast.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(R.string.shop_shipping_address_name_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    ToastUtils.showText(getString(R.string.comm_please_input_right_phone));
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.show(R.string.shop_shipping_address_hint);
                } else if (province == null || TextUtils.isEmpty(province.getName())) {
                    ToastUtils.show(R.string.shop_shipping_city_hint);
                } else {
                    // Only the filtered text is sent. For example, "12号楼★" becomes "12号楼", because
                    // ★ is neither a letter, a digit nor listed punctuation.
                    String address_info = filterText(address);
                    if (addressData == null) { // 保存
                        presenter.addAddress(name, phone, province.getCode(), province.getName(),
                                city.getCode(), city.getName(), district.getCode(), district.getName(),
                                address_info, defaultSwitch.isChecked() ? 1 : 0);
                    } else { // 更新
                        presenter.updateAddress(addressData.id, name, phone, province.getCode(), province.getName(),
                                city.getCode(), city.getName(), district.getCode(), district.getName(),
                                address_info, defaultSwitch.isChecked() ? 1 : 0);
                    }
                }
            }
        });

        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user touch, so the setChecked calls in fillForm and
                // onModelResult send no requests.
                if (buttonView.isPressed()) {
                    // In add mode a toggle sends nothing; it only changes the flag that save will
                    // send.
                    if (addressData != null) {
                        if (isChecked) {
                            presenter.setDefaultAddress(addressData.id);
                        } else {
                            presenter.cancelDefaultAddress(addressData.id);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        presenter = new AddressPresenter(this);
        addressData = getIntent().getParcelableExtra("shop_address");
        if (addressData != null) {
            titleBar.setTitle(getString(R.string.shop_shipping_edit));
            fillForm();
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitle(getString(R.string.shop_shipping_add));
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 填充表单
     */
    private void fillForm() {
        nameEdit.setText(addressData.name);
        phoneEdit.setText(addressData.phone);
        // The three names are shown here separated by single spaces, whereas onCityPicked joins
        // them with no separator.
        cityText.setText(addressData.province_name + " " + AddressFormatter.formatCity(addressData.city_name) + " " + addressData.district_name);
        addressEdit.setText(addressData.address_info);
        boolean isDefault = addressData.is_default == 1;
        defaultSwitch.setChecked(isDefault);

        // Filling the beans as well as the text lets an edit be saved unchanged without reopening
        // the picker.
        province.setCode(addressData.province_id);
        province.setName(addressData.province_name);

        city.setCode(addressData.city_id);
        city.setName(addressData.city_name);

        district.setCode(addressData.district_id);
        district.setName(addressData.district_name);
    }

    /** The address text without emoji and other symbols: letters, digits, spaces and common punctuation stay. */
    private static String filterText(String text) {
        // The pattern removes every character that is not a Unicode letter, a number, whitespace,
        // or one of - # ( ) （ ） , ， . 。 / 、, so Chinese characters stay.
        return text.replaceAll("[^\\p{L}\\p{N}\\s\\-#()（）,，.。/、]", "");
    }

    private void hideKeyboard() {
        // If no view has focus, there is no window token to use and nothing is done.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCityPicked(CityBean p, CityBean c, CityBean d) {
        province = p;
        city = c;
        district = d;
        // The placeholder level names are blanked on the stored beans themselves, so both the
        // display and a later save carry an empty name for that level; the beans' codes are kept.
        if (c.getName().equals("省直辖县级行政区划")) {
            c.setName("");
        }
        if (d.getName().equals("市辖区")) {
            d.setName("");
        }
        // The text is built from the beans after blanking, so a blanked level adds nothing to it.
        cityText.setText(p.getName() + AddressFormatter.formatCity(c.getName()) + d.getName());
    }

    @Override
    public void onModelResult(BaseModel model) {
        // A code of 0 means success, and any other code is treated as failure.
        if (model.code == 0) {
            if (model instanceof AddShippingModel || model instanceof UpdateShippingModel || model instanceof DeleteAddressModel) {
                finish();
            } else if (model instanceof SetDefAddressModel) {
                ToastUtils.showText(getString(R.string.shop_shipping_settong_success));
            } else if (model instanceof CancelSetDefAddressModel) {
                ToastUtils.showText(getString(R.string.shop_shipping_cancel_success));
            }
            // This post also follows a successful default change, not only the calls that close
            // the screen.
            EventBus.getDefault().post(new AddressUpdateModel());
        } else {
            // The server message is preferred, with a generic failure text used when that message
            // is empty.
            if (!TextUtils.isEmpty(model.msg)) {
                ToastUtils.showText(model.msg);
            } else {
                ToastUtils.showText(getString(R.string.shop_shipping_operator_fail));
            }
            // The user's touch has already flipped the switch, so a failure puts it back to its
            // earlier state. Because this call is not a press, no new request is fired.
            if (model instanceof SetDefAddressModel) {
                defaultSwitch.setChecked(false);
            } else if (model instanceof CancelSetDefAddressModel) {
                defaultSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick drops repeated taps.
        if (!CommonUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ll_region:
                    hideKeyboard();
                    // The current names preselect the dialog, with null beans passed as empty
                    // strings, and the picked beans come back through onCityPicked.
                    new CityPickerDialog(this, province != null ? province.getName() : "", city != null ? city.getName() : "",
                            district != null ? district.getName() : "").show(AddShippingAddressActivity.this);
                    break;
                case R.id.ll_delete:
                    // The delete row is GONE in add mode, so this click only happens when
                    // addressData is set.
                    presenter.deleteAddress(addressData.id);
                    break;
            }
        }
    }
}
