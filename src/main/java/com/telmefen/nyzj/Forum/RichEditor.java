/*
 * Adds insertOneBR to the library's rich text editor; the three constructors only pass their
 * arguments through.
 */
package com.telmefen.nyzj.Forum;

import android.content.Context;
import android.util.AttributeSet;

/*
 * 富文本编辑器:另有insertOneBR,在光标处插入一个换行
 * */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs two JavaScript calls in order: first prepare the editor for an insert, then insert a
     * single br element.
     */
    public void insertOneBR() {
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('<br>');");
    }
}
