package com.selratra.cleanmaster.ui.expandable.textcount.formatter;

/**
 * Formats a counter value as the app shows sizes: values above 100 drop the decimals, so 512.3
 * shows as "512" and 51.23 as "51.2".
 */
public class CounterFormatter {

    public String format(float value) {
        return String.format(value > 100.0f ? "%.0f" : "%.1f", value);
    }
}
