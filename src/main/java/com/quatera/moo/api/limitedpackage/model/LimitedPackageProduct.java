package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

// 期間限定パック用の商品の情報
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackageProduct {
    // 商品ID
    public int id;
    // プロダクトID
    public String product_id;
    // 商品の額面
    public int ruby_value;
}
