/*
 * Holds one shipping address, parsed from JSON and passed between Android components as a
 * Parcelable. equal treats two addresses as the same when their ids match.
 */
package com.calnelor.education.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddressData implements Parcelable {
    public String province_name;
    public String name;
    public String updated_at;
    public String created_at;

    /**
     * The JSON key "default" is a Java keyword, so it is mapped onto is_default.
     */
    @SerializedName("default")
    public int is_default;
    public int user_id;
    public int id;
    public String district_id;
    public String address_info;
    public String city_id;
    public String district_name;
    public String phone;
    public String city_name;
    public String province_id;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * must be mirrored in the other, or every later field is read shifted.
     */
    protected AddressData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        created_at = in.readString();
        province_id = in.readString();
        province_name = in.readString();
        user_id = in.readInt();
        address_info = in.readString();
        city_id = in.readString();
        city_name = in.readString();
        updated_at = in.readString();
        district_id = in.readString();
        district_name = in.readString();
        is_default = in.readInt();
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            return new AddressData(in);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };

    /**
     * Compares ids only, so two copies with different text but the same id count as equal; a null
     * argument gives false.
     */
    public boolean equal(AddressData addressData) {
        return addressData != null && id == addressData.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(created_at);
        dest.writeString(province_id);
        dest.writeString(province_name);
        dest.writeInt(user_id);
        dest.writeString(address_info);
        dest.writeString(city_id);
        dest.writeString(city_name);
        dest.writeString(updated_at);
        dest.writeString(district_id);
        dest.writeString(district_name);
        dest.writeInt(is_default);
    }
}
