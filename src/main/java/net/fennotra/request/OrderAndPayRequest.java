package net.fennotra.request;

import com.google.gson.JsonObject;

/**
 * 下单支付时，服务器返回的信息
 */
public class OrderAndPayRequest {
    /**
     * Whether the server handled the request. Wrapper Boolean: it stays null when the server
     * omits the field, so unboxing it directly can throw.
     */
    private Boolean success;
    /**
     * Plain text returned beside the structured payData and order fields.
     */
    private String data;
    /**
     * Payment parameters, kept as JSON because their shape depends on the payment tool.
     */
    private JsonObject payData;
    /**
     * Null until set, so read getSuccess before calling getOrderId on it.
     */
    private Order order;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Gson JsonObject as parsed. A member the chosen payment tool does not send reads as null.
     */
    public JsonObject getPayData() {
        return payData;
    }

    public void setPayData(JsonObject payData) {
        this.payData = payData;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * The order the server placed.
     */
    public static class Order {
        /**
         * Wrapper Long, so a missing id stays null instead of becoming 0.
         */
        private Long orderId;

        public Long getOrderId() {
            return orderId;
        }

        public void setOrderId(Long orderId) {
            this.orderId = orderId;
        }
    }
}
