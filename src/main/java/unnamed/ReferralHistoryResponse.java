package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AppApi.getReferralHistory: the passengers who signed up with the driver's code (list)
 * and how many of them are active.
 */
public class ReferralHistoryResponse implements Serializable {
    private int activeReferees;
    private List<Item> list;

    public int getActiveReferees() {
        return activeReferees;
    }

    public List<Item> getList() {
        return list;
    }

    /**
     * One referred passenger: name, phone and the date they signed up.
     */
    public static class Item implements Serializable {
        private String name;
        private String phone;
        private String createdDate;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getCreatedDate() {
            return createdDate;
        }
    }
}
