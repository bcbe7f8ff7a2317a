/* Stand-in for the Baidu map SDK (a map renderer, not served by any registry): not the real library. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps each setting, unchecked, in a public field; create wraps these options in a plain Overlay,
 * not a text subtype.
 */
public final class TextOptions extends OverlayOptions {
    public LatLng position;
    public String text;
    public int fontSize = 12, fontColor = 0xff000000, bgColor;
    public float rotate;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    @Override
    Overlay create(BaiduMap map) {
        return new Overlay(map, this);
    }
}
