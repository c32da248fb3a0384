/*
 * Holds a fixed array of nine goods category labels, the last of which is a catch-all "other"
 * category.
 */
package com.mirorix.uniona.photo;

public class ClassData {

    private String[] goodsClass = new String[] {
            "女装/女士精品",
            "女士内衣/男士内衣/家居服",
            "男装",
            "彩妆/香水/美妆工具",
            "美发/护发/假发",
            "美容护肤/美体/精油",
            "珠宝/饰品",
            "童装/童鞋/亲子装",
            "其他分类",
    };
}
