/*
 * Read-only product summary with title, description, category, subcategory, featured image,
 * quantity, an int state, and price and discount as floats. Some getters carry a "p" prefix
 * (getpTitle, getpPrice) and others do not, so callers must use the exact names.
 */
package datastore;

public class FetchProduct {
    String pid,title,desc,category,subCategory,featuredImage;
    float discount = 0, price = 0;
    long quantity;
    int state;

    /**
     * discount comes before price, and both are float. The final parameter, featureImage, is
     * stored in featuredImage and read through getpFeatureImage.
     */
    public FetchProduct(String pid, String title, String desc, float discount, float price, String category, String subCategory, long quantity, int state, String featureImage) {
        this.pid = pid;
        this.title = title;
        this.desc = desc;
        this.discount = discount;
        this.price = price;
        this.category = category;
        this.subCategory = subCategory;
        this.quantity = quantity;
        this.state = state;
        this.featuredImage = featureImage;
    }

    public String getCategory() {
        return category;
    }

    public String getPid() {
        return pid;
    }

    public long getQuantity() {
        return quantity;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getpDesc() {
        return desc;
    }

    public float getpDiscount() {
        return discount;
    }

    public String getpFeatureImage() {
        return featuredImage;
    }

    public float getpPrice() {
        return price;
    }

    public int getpState() {
        return state;
    }

    public String getpTitle() {
        return title;
    }
}
