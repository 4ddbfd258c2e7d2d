/*
 * Result of a customer-related call that adds one integer message type, bound to the JSON key
 * msg_type_, to the fields INTLResult carries; every constructor just forwards to the matching
 * superclass constructor.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerResult extends INTLResult {

    @JsonProp("msg_type_")
    public int msg_type_;


    public INTLCustomerResult() {
        super();
    }

    public INTLCustomerResult(int method_id) {
        super(method_id);
    }

    public INTLCustomerResult(String json) throws JSONException {
        super(json);
    }

    public INTLCustomerResult(JSONObject json) {
        super(json);
    }

    @Override
    public String toString() {
        return super.toString() + ", msgType = " + msg_type_ + "'";
    }
}
