/*
 * Holds a key string with an optional tag and its expiry and bind dates. A key can be built from
 * Date objects, from year-month-day text, or from a string and a tag with both dates set to now.
 */
package com.rentaren.beergame.data.cls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A key with its tag, bind date and expire date
 *
 */

public class Key {
    private String keyTag;
    private String keyString;
    private Date expire_date;
    private Date bind_date;

    public Key(String keyString, Date expire_date, Date bind_date) {
        this.keyString = keyString;
        this.expire_date = expire_date;
        this.bind_date = bind_date;
    }

    /**
     * When the key string is null or empty, every field stays null. The expiry date is parsed
     * first, so if only the bind date fails to parse, the expiry is kept, the bind date stays null
     * and the stack trace is printed.
     */
    public Key(String keyString, String ex_date, String bd_date) {
        if (keyString != null && !keyString.equals("")) {
            this.keyString = keyString;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                this.expire_date = sdf.parse(ex_date);
                this.bind_date = sdf.parse(bd_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both dates are set to the current time by the Date constructor, and the tag is set
     * afterwards.
     */
    public Key(String keyString, String keyTag) {
        this(keyString, new Date(), new Date());
        setKeyTag(keyTag);
    }

    public String getKeyString() {
        return keyString;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public Date getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(Date expire_date) {
        this.expire_date = expire_date;
    }

    /**
     * Uses no instance state and only wraps the millisecond count in a Date.
     */
    public Date millisToDate(long milli) {
        return new Date(milli);
    }

    public Date getBind_date() {
        return bind_date;
    }

    public void setBind_date(Date bind_date) {
        this.bind_date = bind_date;
    }

    public String getKeyTag() {
        return keyTag;
    }

    public void setKeyTag(String keyTag) {
        this.keyTag = keyTag;
    }
}
