/*
 * Mutable record of a named payment with a limit and an amount, both whole long values. The
 * constructor takes them as n, l and a, in that order.
 */
package datastore;

public class FetchPayment {
    private String name = "";
    private long limit = 0;
    private long amount = 0;

    public FetchPayment(String n,long l,long a) {
        this.name = n;
        this.limit = l;
        this.amount = a;
    }

    public long getAmount() {
        return amount;
    }

    public long getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }
}
