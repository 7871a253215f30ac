/*
 * Carries one delivery order as 47 string fields and can be passed between Android components as a
 * Parcelable. The full constructor copies every field one to one. The short constructor builds an
 * order from entered values: it turns the coordinates and item count into text and leaves the
 * other 30 fields null. writeToParcel and the Parcel constructor walk all fields in the same fixed
 * order, and CREATOR uses that constructor to rebuild an Order. Numbers, amounts and coordinates
 * all stay text, so callers must parse them themselves.
 */
package com.syvoza.myapplication.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable {

    /**
     * The short constructor fills this from a double through String.valueOf, so 31.2304 becomes
     * "31.2304".
     */
    private String addlat;//出发地纬度
    /**
     * Converted the same way as addlat, from the same kind of double argument.
     */
    private String addlng;//出发地经度
    private String address;//出发地
    /**
     * This field, like every field the short constructor does not assign, stays null when an order
     * is built from entered values. writeString and readString carry that null through a parcel
     * round trip unchanged.
     */
    private String badweather;
    private String base_fee;
    /**
     * The short constructor stores its order_money argument here as given, without parsing or
     * formatting.
     */
    private String bountymoney;//悬赏金额
    private String carmoney;
    private String collectId;
    private String createtime;//创建时间
    private String customerid;
    private String distance;//配送里程
    private String distancecustomer;
    private String duration;
    private String evaluation;
    /**
     * Receives the order_weight argument in the short constructor, kept as raw text.
     */
    private String goodweight;
    private String headimgurl;
    /**
     * Separate from orderid below. Both are set only by the full constructor, their setters or
     * unparceling.
     */
    private String id;
    private String invoice_state;
    private String isdelete;
    /**
     * Text form of the int passed to the short constructor, so 3 becomes "3". Callers that need a
     * number must parse it back.
     */
    private String items;
    private String kmmoney;
    /**
     * Receives the order_message argument in the short constructor.
     */
    private String message;
    private String moneyway;
    private String orderid;
    private String original_price;//初始金额
    private String phone;
    private String preferential;
    private String preferentialid;
    private String read_num;
    private String realname;
    /**
     * In the short constructor this comes from the recivedetaladdress parameter, not from a
     * parameter named reciveaddress.
     */
    private String reciveaddress;//收件地址
    private String recivedetail;//收件人详细地址
    /**
     * Filled, like recivelng, from a double through String.valueOf in the short constructor.
     */
    private String recivelat;//接收人地址纬度
    private String recivelng;//接受人地址经度
    private String recivemoblie;//收件人电话
    private String reciverealname;//收件人姓名
    private String resttime;
    private String riderid;
    private String senddetail;//出发地详细地址
    private String sendmoblie;//寄件人电话
    private String sendrealname;//寄件人名字
    private String state;
    private String stateweather;//天气状况
    private String status;
    private String timeIsh;
    /**
     * Receives the order_type argument in the short constructor.
     */
    private String tools;
    private String total;

    /**
     * Copies all 47 arguments into the fields of the same names without any checks. Every
     * parameter is a String, so arguments passed in the wrong order still compile and land in the
     * wrong fields. Keep call sites in this exact parameter order.
     */
    public Order(String addlat, String addlng, String address, String badweather, String base_fee, String bountymoney,
                 String carmoney, String collectId, String createtime, String customerid, String distance,
                 String distancecustomer, String duration, String evaluation, String goodweight, String headimgurl,
                 String id, String invoice_state, String isdelete, String items, String kmmoney, String message,
                 String moneyway, String orderid, String original_price, String phone, String preferential,
                 String preferentialid, String read_num, String realname, String reciveaddress, String recivedetail,
                 String recivelat, String recivelng, String recivemoblie, String reciverealname, String resttime,
                 String riderid, String senddetail, String sendmoblie, String sendrealname, String state,
                 String stateweather, String status, String timeIsh, String tools, String total) {
        this.addlat = addlat;
        this.addlng = addlng;
        this.address = address;
        this.badweather = badweather;
        this.base_fee = base_fee;
        this.bountymoney = bountymoney;
        this.carmoney = carmoney;
        this.collectId = collectId;
        this.createtime = createtime;
        this.customerid = customerid;
        this.distance = distance;
        this.distancecustomer = distancecustomer;
        this.duration = duration;
        this.evaluation = evaluation;
        this.goodweight = goodweight;
        this.headimgurl = headimgurl;
        this.id = id;
        this.invoice_state = invoice_state;
        this.isdelete = isdelete;
        this.items = items;
        this.kmmoney = kmmoney;
        this.message = message;
        this.moneyway = moneyway;
        this.orderid = orderid;
        this.original_price = original_price;
        this.phone = phone;
        this.preferential = preferential;
        this.preferentialid = preferentialid;
        this.read_num = read_num;
        this.realname = realname;
        this.reciveaddress = reciveaddress;
        this.recivedetail = recivedetail;
        this.recivelat = recivelat;
        this.recivelng = recivelng;
        this.recivemoblie = recivemoblie;
        this.reciverealname = reciverealname;
        this.resttime = resttime;
        this.riderid = riderid;
        this.senddetail = senddetail;
        this.sendmoblie = sendmoblie;
        this.sendrealname = sendrealname;
        this.state = state;
        this.stateweather = stateweather;
        this.status = status;
        this.timeIsh = timeIsh;
        this.tools = tools;
        this.total = total;
    }

    /**
     * Builds an order from entered values. The parameters come in a different order from the
     * fields, and several are renamed on the way in, so go by the assignments below rather than
     * the parameter names. Fields such as id, orderid, state, status and total are not assigned
     * and remain null.
     */
    public Order(int items, String sendmoblie,
                 String sendrealname, double addlat, double addlng,
                 String address, String senddetail, String recivemoblie,
                 String reciverealname, double recivelat, double recivelng,
                 String recivedetaladdress, String recivedetail, String order_type,
                 String order_weight, String order_money, String order_message) {
        // String.valueOf on a double writes small magnitudes in scientific notation: 0.0001
        // becomes "1.0E-4", while 120.5 stays "120.5". Code that parses these strings must accept
        // both forms.
        this.addlat = String.valueOf(addlat);
        this.addlng = String.valueOf(addlng);
        this.address = address;
        // The money, weight and message arguments are stored unchanged, with no check that they
        // hold numbers.
        this.bountymoney = order_money;
        this.goodweight = order_weight;
        this.items = String.valueOf(items);
        this.message = order_message;
        // recivedetaladdress goes to reciveaddress, while recivedetail goes to the field of the
        // same name.
        this.reciveaddress = recivedetaladdress;
        this.recivedetail = recivedetail;
        this.recivelat = String.valueOf(recivelat);
        this.recivelng = String.valueOf(recivelng);
        this.recivemoblie = recivemoblie;
        this.reciverealname = reciverealname;
        this.senddetail = senddetail;
        this.sendmoblie = sendmoblie;
        this.sendrealname = sendrealname;
        // order_type is kept in the tools field.
        this.tools = order_type;
    }

    /**
     * The accessors from here on return or replace the raw strings with no parsing or validation.
     * Any value may be null when neither constructor nor setter assigned it.
     */
    public String getAddlat() {
        return addlat;
    }

    public void setAddlat(String addlat) {
        this.addlat = addlat;
    }

    public String getAddlng() {
        return addlng;
    }

    public void setAddlng(String addlng) {
        this.addlng = addlng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBadweather() {
        return badweather;
    }

    public void setBadweather(String badweather) {
        this.badweather = badweather;
    }

    public String getBase_fee() {
        return base_fee;
    }

    public void setBase_fee(String base_fee) {
        this.base_fee = base_fee;
    }

    public String getBountymoney() {
        return bountymoney;
    }

    public void setBountymoney(String bountymoney) {
        this.bountymoney = bountymoney;
    }

    public String getCarmoney() {
        return carmoney;
    }

    public void setCarmoney(String carmoney) {
        this.carmoney = carmoney;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistancecustomer() {
        return distancecustomer;
    }

    public void setDistancecustomer(String distancecustomer) {
        this.distancecustomer = distancecustomer;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getGoodweight() {
        return goodweight;
    }

    public void setGoodweight(String goodweight) {
        this.goodweight = goodweight;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoice_state() {
        return invoice_state;
    }

    public void setInvoice_state(String invoice_state) {
        this.invoice_state = invoice_state;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    /**
     * Holds the count as text, for example "3" from the short constructor, or null if it was never
     * set.
     */
    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public String getKmmoney() {
        return kmmoney;
    }

    public void setKmmoney(String kmmoney) {
        this.kmmoney = kmmoney;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMoneyway() {
        return moneyway;
    }

    public void setMoneyway(String moneyway) {
        this.moneyway = moneyway;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPreferential() {
        return preferential;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public String getPreferentialid() {
        return preferentialid;
    }

    public void setPreferentialid(String preferentialid) {
        this.preferentialid = preferentialid;
    }

    public String getRead_num() {
        return read_num;
    }

    public void setRead_num(String read_num) {
        this.read_num = read_num;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getReciveaddress() {
        return reciveaddress;
    }

    public void setReciveaddress(String reciveaddress) {
        this.reciveaddress = reciveaddress;
    }

    public String getRecivedetail() {
        return recivedetail;
    }

    public void setRecivedetail(String recivedetail) {
        this.recivedetail = recivedetail;
    }

    public String getRecivelat() {
        return recivelat;
    }

    public void setRecivelat(String recivelat) {
        this.recivelat = recivelat;
    }

    public String getRecivelng() {
        return recivelng;
    }

    public void setRecivelng(String recivelng) {
        this.recivelng = recivelng;
    }

    public String getRecivemoblie() {
        return recivemoblie;
    }

    public void setRecivemoblie(String recivemoblie) {
        this.recivemoblie = recivemoblie;
    }

    public String getReciverealname() {
        return reciverealname;
    }

    public void setReciverealname(String reciverealname) {
        this.reciverealname = reciverealname;
    }

    public String getResttime() {
        return resttime;
    }

    public void setResttime(String resttime) {
        this.resttime = resttime;
    }

    public String getRiderid() {
        return riderid;
    }

    public void setRiderid(String riderid) {
        this.riderid = riderid;
    }

    public String getSenddetail() {
        return senddetail;
    }

    public void setSenddetail(String senddetail) {
        this.senddetail = senddetail;
    }

    public String getSendmoblie() {
        return sendmoblie;
    }

    public void setSendmoblie(String sendmoblie) {
        this.sendmoblie = sendmoblie;
    }

    public String getSendrealname() {
        return sendrealname;
    }

    public void setSendrealname(String sendrealname) {
        this.sendrealname = sendrealname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateweather() {
        return stateweather;
    }

    public void setStateweather(String stateweather) {
        this.stateweather = stateweather;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeIsh() {
        return timeIsh;
    }

    public void setTimeIsh(String timeIsh) {
        this.timeIsh = timeIsh;
    }

    public String getTools() {
        return tools;
    }

    public void setTools(String tools) {
        this.tools = tools;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Reads the 47 strings back in exactly the order writeToParcel wrote them. Parcel entries
     * carry no names, so adding, removing or reordering a field in only one of the two methods
     * shifts every later value into the wrong field.
     */
    protected Order(Parcel in) {
        addlat = in.readString();
        addlng = in.readString();
        address = in.readString();
        badweather = in.readString();
        base_fee = in.readString();
        bountymoney = in.readString();
        carmoney = in.readString();
        collectId = in.readString();
        createtime = in.readString();
        customerid = in.readString();
        distance = in.readString();
        distancecustomer = in.readString();
        duration = in.readString();
        evaluation = in.readString();
        goodweight = in.readString();
        headimgurl = in.readString();
        id = in.readString();
        invoice_state = in.readString();
        isdelete = in.readString();
        items = in.readString();
        kmmoney = in.readString();
        message = in.readString();
        moneyway = in.readString();
        orderid = in.readString();
        original_price = in.readString();
        phone = in.readString();
        preferential = in.readString();
        preferentialid = in.readString();
        read_num = in.readString();
        realname = in.readString();
        reciveaddress = in.readString();
        recivedetail = in.readString();
        recivelat = in.readString();
        recivelng = in.readString();
        recivemoblie = in.readString();
        reciverealname = in.readString();
        resttime = in.readString();
        riderid = in.readString();
        senddetail = in.readString();
        sendmoblie = in.readString();
        sendrealname = in.readString();
        state = in.readString();
        stateweather = in.readString();
        status = in.readString();
        timeIsh = in.readString();
        tools = in.readString();
        total = in.readString();
    }

    @Override
    public int describeContents() {
        // Only plain strings are written and no file descriptors, so no special content flags are
        // reported.
        return 0;
    }

    /**
     * Writes every field, nulls included, in declaration order. This sequence is the layout the
     * Parcel constructor reads against, and the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addlat);
        dest.writeString(addlng);
        dest.writeString(address);
        dest.writeString(badweather);
        dest.writeString(base_fee);
        dest.writeString(bountymoney);
        dest.writeString(carmoney);
        dest.writeString(collectId);
        dest.writeString(createtime);
        dest.writeString(customerid);
        dest.writeString(distance);
        dest.writeString(distancecustomer);
        dest.writeString(duration);
        dest.writeString(evaluation);
        dest.writeString(goodweight);
        dest.writeString(headimgurl);
        dest.writeString(id);
        dest.writeString(invoice_state);
        dest.writeString(isdelete);
        dest.writeString(items);
        dest.writeString(kmmoney);
        dest.writeString(message);
        dest.writeString(moneyway);
        dest.writeString(orderid);
        dest.writeString(original_price);
        dest.writeString(phone);
        dest.writeString(preferential);
        dest.writeString(preferentialid);
        dest.writeString(read_num);
        dest.writeString(realname);
        dest.writeString(reciveaddress);
        dest.writeString(recivedetail);
        dest.writeString(recivelat);
        dest.writeString(recivelng);
        dest.writeString(recivemoblie);
        dest.writeString(reciverealname);
        dest.writeString(resttime);
        dest.writeString(riderid);
        dest.writeString(senddetail);
        dest.writeString(sendmoblie);
        dest.writeString(sendrealname);
        dest.writeString(state);
        dest.writeString(stateweather);
        dest.writeString(status);
        dest.writeString(timeIsh);
        dest.writeString(tools);
        dest.writeString(total);
    }

    /**
     * Required by Parcelable. Android calls it to rebuild single Orders from a parcel and to
     * allocate Order arrays.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller fills with rebuilt
            // orders.
            return new Order[size];
        }
    };

}
