/*
 * Resolves the calendar style from the current theme and turns its attributes into item styles for
 * days, years and the header, plus a paint for the stripe colour, all fixed at construction.
 */
package obfuscated;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.google.android.material.datepicker.MaterialCalendar;

import de.talvovio.penny.R;

public final class CalendarStyle {
    public final DayItemStyle dayStyle;
    public final DayItemStyle selectedDayStyle;
    public final DayItemStyle todayDayStyle;
    public final DayItemStyle selectedYearStyle;
    public final DayItemStyle todayYearStyle;
    public final DayItemStyle yearStyle;
    public final DayItemStyle headerTextStyle;
    public final Paint stripePaint;

    public CalendarStyle(Context context) {
        // Looks up the theme attribute's style resource and reads the calendar attributes from it;
        // each index below picks one attribute, and a missing resource falls back to id 0.
        TypedArray array = context.obtainStyledAttributes(ThemeAttributes.resolveOrThrow(context, MaterialCalendar.class.getCanonicalName(), R.attr.materialCalendarStyle).data, Styleables.materialCalendar);
        this.dayStyle = DayItemStyle.create(context, array.getResourceId(4, 0));
        this.headerTextStyle = DayItemStyle.create(context, array.getResourceId(2, 0));
        this.selectedDayStyle = DayItemStyle.create(context, array.getResourceId(3, 0));
        this.todayDayStyle = DayItemStyle.create(context, array.getResourceId(5, 0));
        ColorStateList stripeColor = ThemeColors.getColorStateList(context, array, 7);
        this.selectedYearStyle = DayItemStyle.create(context, array.getResourceId(9, 0));
        this.yearStyle = DayItemStyle.create(context, array.getResourceId(8, 0));
        this.todayYearStyle = DayItemStyle.create(context, array.getResourceId(10, 0));
        Paint paint = new Paint();
        this.stripePaint = paint;
        // Only the colour list's default colour is used, so the state-specific colours in the list
        // have no effect on the paint.
        paint.setColor(stripeColor.getDefaultColor());
        // Recycled last, after every read, because a recycled TypedArray must not be accessed
        // again.
        array.recycle();
    }
}
