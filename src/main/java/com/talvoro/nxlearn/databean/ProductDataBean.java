/*
 * Holds one plan's price as a whole number of yuan; NxHttp.getProducts returns a list of these.
 */
package com.talvoro.nxlearn.databean;

/**
 * A membership plan; price in yuan.
 */
public class ProductDataBean {
    private int price;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
