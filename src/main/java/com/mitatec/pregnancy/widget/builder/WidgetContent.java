/*
 * Plain holder for one widget title and body text.
 */
package com.mitatec.pregnancy.widget.builder;

public class WidgetContent {

    public String title;
    public String content;

}
