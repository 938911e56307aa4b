package rs.tellera.dsadocuments.models;

/**
 * Reply of a goods request: the product and its goods.
 */
public class GoodsContainer {
    private Product product;
    private Goods[] items;

    public Product getProduct() {
        return product;
    }

    public Goods[] getItems() {
        return items;
    }
}
