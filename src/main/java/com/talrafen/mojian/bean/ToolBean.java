/*
 * Pairs an int tool value with a boxed image value.
 */
package com.talrafen.mojian.bean;

public class ToolBean {

    private int tool_value;//本地的
    /**
     * Boxed, so it may be null; unboxing a null into an int throws NullPointerException.
     */
    private Integer tool_image;//本地的

    public int getTool_value() {
        return tool_value;
    }

    public void setTool_value(int tool_value) {
        this.tool_value = tool_value;
    }

    public Integer getTool_image() {
        return tool_image;
    }

    public void setTool_image(Integer tool_image) {
        this.tool_image = tool_image;
    }
}
