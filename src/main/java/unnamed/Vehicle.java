/*
 * Holds a vehicle's id, plate, type and default flag. equals and hashCode are keyed on _id, so
 * lists and sets of vehicles match entries by id.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Equality is by _id alone; hashCode is derived from _id, so hash-based collections treat equal
 * vehicles as the same.
 */
public class Vehicle implements Serializable {

    private String _id;
    private VehicleType type;
    private String plateNumber;
    private boolean isDefault;
    private String vhcId;

    public Vehicle(String id) {
        this._id = id;
    }

    public Vehicle() {

    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Prefixes vhcId when it is non-empty: vhcId "V7" and plate "AB12" give "V7-AB12". A null or
     * empty vhcId returns the plate alone, and a null plate with a vhcId gives "V7-null".
     */
    public String getPlateNumberForSearch() {
        if (!TextUtils.isEmpty(vhcId)) {
            return vhcId + "-" + plateNumber;
        } else {
            return plateNumber;
        }
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public VehicleType getType() {
        return type;
    }

    /**
     * Wraps the string in a new inner VehicleType, replacing any previous type object rather than
     * renaming it.
     */
    public void setType(String type) {
        this.type = new VehicleType(type);
    }

    public void setType(VehicleType type) {
        this.type = type;
    }

    public class VehicleType implements Serializable {
        String name;

        public VehicleType(String type) {
            this.name = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The catch covers a null _id on this instance, which makes equals return false for any
        // other object.
        try {
            return obj instanceof Vehicle && this._id.equals(((Vehicle) obj)._id);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null _id hashes to 0, which agrees with equals: two vehicles with a null _id are equal
        // only when they are the same object.
        return _id == null ? 0 : _id.hashCode();
    }
}
