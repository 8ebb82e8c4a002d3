package com.nortavo.kuaidian.model;

/**
 * 支付方式
 * Built on the device, never parsed: type is the server's key, typeIcon a drawable resource id.
 */
public class PayType {

    private String type;
    private String typeName;
    private int typeIcon;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(int typeIcon) {
        this.typeIcon = typeIcon;
    }
}
