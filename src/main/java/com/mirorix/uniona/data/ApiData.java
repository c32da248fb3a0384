/*
 * Builds the request and page addresses the app loads from one shop server. Each getter joins a
 * fixed base string with path ids, page numbers and the session value read from
 * UserData.getUSER_SESSION() at the moment of the call. Public constants are raw templates that
 * callers finish themselves, mostly by appending a page number, while the private ones are
 * reachable only through the getters. Because the session is read on each call, a returned string
 * keeps the session that was current when it was built, so it has to be built again after the
 * session changes. None of the getters encodes its arguments.
 */
package com.mirorix.uniona.data;

public class ApiData {

    /**
     * Ends with "page=", so the caller appends a page number and then "&allusersession=" plus the
     * session; getMyStoreUrl does this for type 0.
     */
    public static final String MYGOODS_URL = "https://shop.mall.example/uniona/mystore?fromapp=1&page=";
    public static final String MYSHARE_URL = "https://shop.mall.example/uniona/mystore?fromapp=1&type=share&page=";
    public static final String LOGIN_URL = "https://shop.mall.example/platf/i/login";
    public static final String REG_URL = "https://shop.mall.example/platf/i/registerByphone";
    public static final String SEND_CODE_URL = "https://shop.mall.example/platf/i/sendShortmsg/reg";
    public static final String ITEM_DETAIL_URL = "https://shop.mall.example/platf/item/detail/";
    /**
     * The four order templates end with "page=" and carry no session. getOrderListUrl hands them
     * out raw, while getSendGoodsUrl, getWaitPayUrl, getWaitSendUrl and getCompleteUrl fill in
     * page 1 and the session.
     */
    public static final String SEND_GOODS_URL = "https://shop.mall.example/uniona/mystore/mydeals?fromapp=1&type=receipt&page=";
    public static final String WAIT_PAY_URL = "https://shop.mall.example/uniona/mystore/mydeals?fromapp=1&type=notPay&page=";
    public static final String WAIT_SEND_URL = "https://shop.mall.example/uniona/mystore/mydeals?fromapp=1&page=";
    public static final String COMPLETE_URL = "https://shop.mall.example/uniona/mystore/mydeals?fromapp=1&type=success&page=";
    public static final String COMMODITY_SHARE_URL = "https://shop.mall.example/uniona/record?fromapp=1&allusersession=";
    /**
     * Base for item operations; getCancelPutStoreUrl builds on the same string through
     * CANCEL_PUT_STORE_URL, while getGoodsManagerUrl returns it with no id or session.
     */
    public static final String GOODS_MANAGER_URL = "https://shop.mall.example/uniona/mystore/operateItem/";


    /**
     * The private bases below either end with "allusersession=", so the getter appends the session
     * directly, or end with a path or "page=" that the getter or caller must complete first.
     */
    private static final String INDEX_IMG_URL = "https://shop.mall.example/uniona/index/slider?allusersession=";
    private static final String HOME_DATA_URL = "https://shop.mall.example/uniona/data/alldata?fromapp=1&allusersession=";
    private static final String DATA_URL = "https://shop.mall.example/uniona/data?fromapp=1&allusersession=";
    private static final String SETTING_DATA_URL = "https://shop.mall.example/uniona/account?fromapp=1&allusersession=";
    private static final String NEWDATA_URL = "https://shop.mall.example/uniona/data/newdata.html?fromapp=1&allusersession=";
    private static final String VCARD_URL = "https://shop.mall.example/uniona/mystore/vcard_edit?fromapp=1&allusersession=";
    private static final String VCARD_EDIT_URL = "https://shop.mall.example/uniona/mystore/vcard_edit?fromapp=1&allusersession=";
    private static final String VPOWER_URL = "https://shop.mall.example/uniona/mystore/allcard/";
    private static final String CARD_URL = "https://shop.mall.example/uniona/mystore/mycard?fromapp=1&allusersession=";
    private static final String UPDATE_ALIPAY_URL = "https://shop.mall.example/uniona/account?fromapp=1&allusersession=";
    private static final String TE_URL = "https://shop.mall.example/uniona/wholesale/items?fromapp=1&allusersession=";
    /**
     * The three sorted variants differ from TE_URL only in the order parameter, and getTeUrl
     * chooses among them.
     */
    private static final String TE_PRICE_URL = "https://shop.mall.example/uniona/wholesale/items?k=&order=price_desc&fromapp=1&allusersession=";
    private static final String TE_SOLD_URL = "https://shop.mall.example/uniona/wholesale/items?k=&order=sold_desc&fromapp=1&allusersession=";
    private static final String TE_NUM_URL = "https://shop.mall.example/uniona/wholesale/items?k=&order=wholesale_num_desc&fromapp=1&allusersession=";
    private static final String BRAND_URL = "https://shop.mall.example/uniona/shop?fromapp=1&allusersession=";
    private static final String FARM_URL = "https://shop.mall.example/uniona/data/sharereglist?fromapp=1&allusersession=";
    /**
     * These three templates end with "page=" and carry no session; getManagerListUrl returns them
     * raw.
     */
    private static final String SHANGJIA_URL = "https://shop.mall.example/uniona/mystore/myitems?fromapp=1&page=";
    private static final String XIAJIA_URL = "https://shop.mall.example/uniona/mystore/myitems?fromapp=1&type=warehouse&page=";
    private static final String SHARE_URL = "https://shop.mall.example/uniona/mystore/myitems?fromapp=1&type=share&page=";
    private static final String GOODS_URL = "https://shop.mall.example/uniona/item/lists?fromapp=1&allusersession=";
    private static final String GOODS_YONGJIN_URL = "https://shop.mall.example/uniona/item/lists?fromapp=1&order=per_desc&allusersession=";
    private static final String GOODS_SALE_URL = "https://shop.mall.example/uniona/item/lists?fromapp=1&order=sold_desc&allusersession=";
    private static final String ITEM_DETAIL_MORE_URL = "https://shop.mall.example/platf/item/detailinfoForApp/";
    private static final String CART_URL = "https://shop.mall.example/platf/cart?fromapp=1&allusersession=";
    private static final String ORDER_URL = "https://shop.mall.example/platf/i/deals?fromapp=1&allusersession=";
    private static final String CART_INSERT_URL = "https://shop.mall.example/api/api/cartInsert?fromapp=1&allusersession=";
    private static final String MY_WALLET_URL = "https://shop.mall.example/uniona/data/forApp?allusersession=";
    /**
     * Ends with "user_id=", so getStoreUrl puts the store id first and appends the fromapp and
     * session parameters after it.
     */
    private static final String STORE_URL = "https://shop.mall.example/uniona/item?user_id=";
    private static final String STORE_EDIT_URL = "https://shop.mall.example/uniona/mystore/edit?fromapp=1&allusersession=";
    private static final String MSG_INFO_URL = "https://shop.mall.example/uniona/index/messageInfo/";
    private static final String ORDER_DETAIL_URL = "https://shop.mall.example/uniona/mystore/dealDetail/";
    private static final String SEND_GOODS_HTML_URL = "https://shop.mall.example/uniona/mystore/goReceipt/";
    private static final String FEEDBACK_URL = "https://shop.mall.example/api/api/feedback?fromapp=1&allusersession=";
    private static final String MSG_URL = "https://shop.mall.example/uniona/index/messages?fromapp=1&allusersession=";
    private static final String PUT_STORE_URL = "https://shop.mall.example/uniona/item/putstore/";
    private static final String CANCEL_PUT_STORE_URL = "https://shop.mall.example/uniona/mystore/operateItem/";

    public static String getVcardUrl() {
       return VCARD_URL + UserData.getUSER_SESSION();
    }

    /**
     * The user id goes in the path, and the page and session go in the query. For user id 42 and
     * page 2, the tail reads "allcard/42?fromapp=1&page=2&allusersession=" followed by the
     * session.
     */
    public static String getVpowerUrl(int page) {
        return VPOWER_URL + UserData.getUSER_ID() + "?fromapp=1&page=" + page + "&allusersession="
                + UserData.getUSER_SESSION();
    }

    public static String getCardUrl() {
        return CARD_URL + UserData.getUSER_SESSION();
    }

    public static String getHomeDataUrl() {
        return HOME_DATA_URL + UserData.getUSER_SESSION();
    }

    /**
     * The cart id is appended unchanged after the session, so it must already be valid query text.
     */
    public static String getCartUrl(String cartId) {
        return CART_URL + UserData.getUSER_SESSION() + "&cartId=" + cartId;
    }

    public static String getCartInsertUrl() {
        return CART_INSERT_URL + UserData.getUSER_SESSION();
    }

    public static String getOrderUrl() {
        return ORDER_URL + UserData.getUSER_SESSION();
    }

    public static String getUpdateAlipayUrl() {
        return UPDATE_ALIPAY_URL + UserData.getUSER_SESSION();
    }

    /**
     * The item id is a path segment, so the session opens the query with "?" rather than "&".
     */
    public static String getItemDetailMoreUrl(int itemId) {
        return ITEM_DETAIL_MORE_URL + itemId + "?allusersession=" + UserData.getUSER_SESSION();
    }

    /**
     * Action 0 gives the unsorted list, and 1 to 3 select the price, sold and wholesale_num
     * orders. Any other value falls back to the unsorted list, so action 7 with page 3 yields the
     * same address as action 0 with page 3.
     */
    public static String getTeUrl(int action, int page) {
        return   action == 0 ?   TE_URL + UserData.getUSER_SESSION() + "&page=" + page:
                action == 1 ? TE_PRICE_URL + UserData.getUSER_SESSION() + "&page=" + page:
                action == 2 ? TE_SOLD_URL + UserData.getUSER_SESSION() + "&page=" + page:
                action == 3 ? TE_NUM_URL + UserData.getUSER_SESSION() + "&page=" + page:   TE_URL + UserData.getUSER_SESSION() + "&page=" + page;
    }

    public static String getFarmUrl() {
        return FARM_URL + UserData.getUSER_SESSION();
    }

    public static String getFeedbackUrl(){
        return FEEDBACK_URL + UserData.getUSER_SESSION();
    }

    public static String getSendGoodsHtmlUrl(String id) {
        return SEND_GOODS_HTML_URL + id + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getOrderDetailUrl(String id) {
        return ORDER_DETAIL_URL+ id + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getSettingDataUrl(){
        return SETTING_DATA_URL + UserData.getUSER_SESSION();
    }

    public static String getMsgInfoUrl(String id) {
        return MSG_INFO_URL + id + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getStoreEditUrl() {
        return STORE_EDIT_URL + UserData.getUSER_SESSION();
    }

    /**
     * The result ends with "&page=" and no number, so the caller must append the page it wants.
     */
    public static String getStoreUrl(String id) {
        return STORE_URL + id + "&fromapp=1&allusersession=" + UserData.getUSER_SESSION() +"&page=";
    }

    public static String getItemDetailUrl(int id) {
        return ITEM_DETAIL_URL + id + "?fromapp=1&allusersession=" + UserData.getUSER_SESSION();
    }

    /**
     * Adds "/del" after the item id on the operateItem base, so item 15 gives
     * "operateItem/15/del?allusersession=" followed by the session.
     */
    public static String getCancelPutStoreUrl(int id) {
        return CANCEL_PUT_STORE_URL + id + "/del?allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getPutStoreUrl(int id) {
        return PUT_STORE_URL + id + "?allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getMsgUrl(){
        return MSG_URL + UserData.getUSER_SESSION();
    }

    /**
     * Unlike the other getters, this returns the base with no id or session, so the caller has to
     * complete the path and add the session itself.
     */
    public static String getGoodsManagerUrl() {
        return  GOODS_MANAGER_URL;
    }

    /**
     * Type 0 selects the goods list, and every other value selects the share list. The page number
     * fills the trailing "page=" before the session is added.
     */
    public static String getMyStoreUrl(int type, int page) {
        return type == 0 ? MYGOODS_URL + page + "&allusersession=" + UserData.getUSER_SESSION():
                MYSHARE_URL + page + "&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getDataUrl() {
        return DATA_URL + UserData.getUSER_SESSION();
    }

    public static String getIndexImgUrl() {
        return INDEX_IMG_URL + UserData.getUSER_SESSION() ;
    }

    public static String getNewdataUrl() {
        return NEWDATA_URL + UserData.getUSER_SESSION();
    }

    /**
     * Returns the bare template with no page or session, so the caller appends the page and then
     * "&allusersession=" plus the session. Type 0 is the default list, 1 is notPay, 2 is receipt
     * and 3 is success. Any other type returns an empty string, which callers should check before
     * use.
     */
    public static String getOrderListUrl(int type) {
        return type == 0? WAIT_SEND_URL:
                type == 1? WAIT_PAY_URL:
                type == 2? SEND_GOODS_URL:
                type == 3? COMPLETE_URL: "";
    }

    /**
     * Fixed at page 1: the "1" fills the template's trailing "page=" before the session, and the
     * three getters that follow do the same.
     */
    public static String getCompleteUrl(){
        return  COMPLETE_URL + "1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getWaitPayUrl() {
        return WAIT_PAY_URL + "1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getWaitSendUrl() {
        return WAIT_SEND_URL + "1&allusersession=" + UserData.getUSER_SESSION();
    }

    public static String getSendGoodsUrl() {
        return  SEND_GOODS_URL + "1&allusersession=" + UserData.getUSER_SESSION();
    }

    /**
     * Like getOrderListUrl, this returns a raw template ending in "page=" with no session. It
     * returns an empty string for any type other than 0 to 2.
     */
    public static String getManagerListUrl(int type) {
        return type == 0? SHANGJIA_URL:
                type == 1? XIAJIA_URL:
                type == 2? SHARE_URL: "";
    }

    /**
     * Action 1 picks the per_desc order, 2 picks sold_desc, and 0 or any other value picks the
     * default list. getGoodsYongjinUrl and getGoodsSaleUrl return the same strings as actions 1
     * and 2.
     */
    public static String getGoodsUrl(int action) {
        return action == 1? GOODS_YONGJIN_URL + UserData.getUSER_SESSION() :
                action == 2? GOODS_SALE_URL + UserData.getUSER_SESSION() : GOODS_URL + UserData.getUSER_SESSION();
    }

    public static String getGoodsSaleUrl() {
        return GOODS_SALE_URL + UserData.getUSER_SESSION();
    }

    public static String getGoodsYongjinUrl() {
        return GOODS_YONGJIN_URL + UserData.getUSER_SESSION();
    }

    public static String getBrandUrl() {
        return BRAND_URL + UserData.getUSER_SESSION();
    }

    public static String getMyWalletUrl() {
        return MY_WALLET_URL + UserData.getUSER_SESSION();
    }

    public static String getCommodityShareUrl() {
        return  COMMODITY_SHARE_URL + UserData.getUSER_SESSION();
    }

}
