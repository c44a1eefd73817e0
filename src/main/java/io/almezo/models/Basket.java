/*
 * Keeps one shared basket in static state keyed by Product.apiID: counts holds each id's quantity,
 * and productList holds the first Product added for that id, in insertion order. add and remove
 * keep both in step, and getSum relies on this when it looks up the count of every listed product.
 */
package io.almezo.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车类，以静态方法记录订单中的商品数量。
 * 商品项为私有属性，以add/remove方法改变商品数量，getTotalCount方法获取总数量。
 */
public class Basket {

    private static HashMap<String, Integer> counts = new HashMap<>();
    private static ArrayList<Product> productList = new ArrayList<>();

    private Basket(){}

    public static void add(Product p){
        if (!counts.containsKey(p.apiID)){
            productList.add(p);
            counts.put(p.apiID, 1);
        }else{
            int itemNum = counts.get(p.apiID);
            counts.put(p.apiID, itemNum + 1);
        }
    }

    /**
     * Ids not in the basket are ignored; a count that reaches zero drops the id from both
     * structures, so 2 becomes 1 and stays, while 1 becomes 0 and is removed.
     */
    public static void remove(Product p){
        if (counts.containsKey(p.apiID)){
            int itemNum = counts.get(p.apiID);
            itemNum = itemNum - 1;

            if (itemNum == 0){
                counts.remove(p.apiID);
                int index = -1;

                for (int i = 0; i < productList.size(); i++){
                    if (productList.get(i).apiID.equals(p.apiID))
                        index = i;
                }
                if (index >= 0)
                    productList.remove(index);
            }else{
                counts.put(p.apiID, itemNum);
            }
        }
    }

    public static Product getProduct(int index){
        return productList.get(index);
    }

    /**
     * Returns the live list, so changes made by a caller alter the basket itself.
     */
    public static ArrayList<Product> getProducts(){
        return productList;
    }

    public static int getCount(Product p){
        if (counts.containsKey(p.apiID)){
            return counts.get(p.apiID);
        }else{
            return 0;
        }
    }

    public static int getTotalCount(){
        int total = 0;

        for (int count : counts.values()){
            total += count;
        }

        return total;
    }

    public static void Reset(){
        productList.clear();
        counts.clear();
    }

    /**
     * Uses maxPrice when it is positive, else price: price 10 with count 3 adds 30, but maxPrice
     * 12 makes it 36.
     */
    public static double getSum(){
        double sum = 0;

        for (Product p : productList){
            int count = counts.get(p.apiID);

            if (p.maxPrice > 0)
                sum += count * p.maxPrice;
            else
                sum += count * p.price;
        }

        return sum;
    }
}
