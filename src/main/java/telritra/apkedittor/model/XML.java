/*
 * Builds a model from an inflated attribute set, keeping only the name, type and stat_attack
 * attributes, and prints them with any text set later through toString.
 */
package telritra.apkedittor.model;

import android.content.Context;
import android.util.AttributeSet;

public class XML {
    private String mName;
    private String mType;
    private int mStatAttack;
    private String mText;


    public XML(Context context, AttributeSet attrs) {
        String attr;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            attr = attrs.getAttributeName(i);
            if ("name".equals(attr)) {
                mName = attrs.getAttributeValue(i);
            }else if ("type".equals(attr)) {
                // The type attribute is read as a resource reference and resolved to its string
                // through the context, with 0 as the fallback id.
                int typeResId =  attrs.getAttributeResourceValue(i, 0);
                mType = context.getString(typeResId);
            }else if ("stat_attack".equals(attr)) {
                // Gets -1 if the value cannot be read as an int; if the attribute is absent the
                // field keeps its default of 0.
                mStatAttack =  attrs.getAttributeIntValue(i, -1);
            }


        }
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(100);
        b.append("model");
        b.append(" name=");
        b.append(mName);
        b.append(" type=");
        b.append(mType);
        b.append(" stat_attack=");
        b.append(mStatAttack);
        b.append(" text=");
        b.append(mText);
        return b.toString();
    }

}
