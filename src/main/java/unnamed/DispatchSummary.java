/*
 * Plain holder for dispatch totals: a transaction count, a dispatch count and a total amount. Each
 * has a getter and a setter with no checks, so any value, negative included, is stored as given.
 */
package unnamed;

import java.io.Serializable;

public class DispatchSummary implements Serializable {

    private int totalTransaction;
    private int totalDispatch;
    private double totalAmount;

    public int getTotalTransaction() {
        return totalTransaction;
    }

    public void setTotalTransaction(int totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    public int getTotalDispatch() {
        return totalDispatch;
    }

    public void setTotalDispatch(int totalDispatch) {
        this.totalDispatch = totalDispatch;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
