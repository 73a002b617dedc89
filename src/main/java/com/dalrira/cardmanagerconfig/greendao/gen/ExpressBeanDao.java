/*
 * Maps ExpressBean objects to rows of the EXPRESS_BEAN table for greenDAO, with a nullable Long id
 * as the primary key. The Properties ordinals, the statement bind positions and the cursor offsets
 * all describe the same nine columns in the same order, so a column change must be made in every
 * one of them. Writes go through one of the two bindValues variants. Reads go through readEntity,
 * either into a new bean or into an existing one. After an insert, the new row id is copied back
 * into the bean.
 */
package com.dalrira.cardmanagerconfig.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import unnamed.ExpressBean;

public class ExpressBeanDao extends AbstractDao<ExpressBean, Long> {

    public static final String TABLENAME = "EXPRESS_BEAN";

    /**
     * Properties of entity ExpressBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, property name, primary-key flag and column
         * name. Only the id is flagged as primary key, and the ordinal is the column's zero-based
         * position.
         */
        public final static Property idProperty = new Property(0, Long.class, "_id", true, "_id");
        public final static Property mailNoProperty = new Property(1, String.class, "mailNo", false, "mailNo");
        public final static Property cpNameProperty = new Property(2, String.class, "cpName", false, "cpName");
        public final static Property cpCodeProperty = new Property(3, String.class, "cpCode", false, "cpCode");
        public final static Property comiconUrlProperty = new Property(4, String.class, "comiconurl", false, "comiconurl");
        public final static Property logisticsStatusDescProperty = new Property(5, String.class, "logisticsStatusDesc", false, "logisticsStatusDesc");
        public final static Property subPhoneProperty = new Property(6, String.class, "subPhone", false, "subPhone");
        public final static Property lastLogisticDetailProperty = new Property(7, String.class, "lastLogisticDetail", false, "lastLogisticDetail");
        public final static Property signdataProperty = new Property(8, String.class, "signdata", false, "signdata");
    }

    public ExpressBeanDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExpressBean entity) {
        // Bindings are cleared first because the statement is reused. A null field is then left
        // unbound and stored as NULL, so a value from a previous entity never carries into this
        // row.
        stmt.clearBindings();

        // Bind positions are one-based: ordinal 0, the id, binds at 1, and ordinal 8, signdata,
        // binds at 9.
        Long idProperty = entity.getId();
        if (idProperty != null) {
            stmt.bindLong(1, idProperty);
        }

        String mailNo = entity.getMailNo();
        if (mailNo != null) {
            stmt.bindString(2, mailNo);
        }

        String cpName = entity.getCpName();
        if (cpName != null) {
            stmt.bindString(3, cpName);
        }

        String cpCode = entity.getCpCode();
        if (cpCode != null) {
            stmt.bindString(4, cpCode);
        }

        String comiconurl = entity.getComiconurl();
        if (comiconurl != null) {
            stmt.bindString(5, comiconurl);
        }

        String logisticsStatusDesc = entity.getLogisticsStatusDesc();
        if (logisticsStatusDesc != null) {
            stmt.bindString(6, logisticsStatusDesc);
        }

        String subPhone = entity.getSubPhone();
        if (subPhone != null) {
            stmt.bindString(7, subPhone);
        }

        String lastLogisticDetail = entity.getLastLogisticDetail();
        if (lastLogisticDetail != null) {
            stmt.bindString(8, lastLogisticDetail);
        }

        String signdata = entity.getSigndata();
        if (signdata != null) {
            stmt.bindString(9, signdata);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExpressBean entity) {
        // Same bindings as the DatabaseStatement variant above, for the plain Android statement
        // type. The two must stay identical in order and in null handling.
        stmt.clearBindings();

        Long idProperty = entity.getId();
        if (idProperty != null) {
            stmt.bindLong(1, idProperty);
        }

        String mailNo = entity.getMailNo();
        if (mailNo != null) {
            stmt.bindString(2, mailNo);
        }

        String cpName = entity.getCpName();
        if (cpName != null) {
            stmt.bindString(3, cpName);
        }

        String cpCode = entity.getCpCode();
        if (cpCode != null) {
            stmt.bindString(4, cpCode);
        }

        String comiconurl = entity.getComiconurl();
        if (comiconurl != null) {
            stmt.bindString(5, comiconurl);
        }

        String logisticsStatusDesc = entity.getLogisticsStatusDesc();
        if (logisticsStatusDesc != null) {
            stmt.bindString(6, logisticsStatusDesc);
        }

        String subPhone = entity.getSubPhone();
        if (subPhone != null) {
            stmt.bindString(7, subPhone);
        }

        String lastLogisticDetail = entity.getLastLogisticDetail();
        if (lastLogisticDetail != null) {
            stmt.bindString(8, lastLogisticDetail);
        }

        String signdata = entity.getSigndata();
        if (signdata != null) {
            stmt.bindString(9, signdata);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's window, at the given offset.
        return readId(cursor, offset);
    }

    public Long readId(Cursor cursor, int offset) {
        // A NULL id column yields null, so a missing key stays distinct from id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ExpressBean readEntity(Cursor cursor, int offset) {
        return readBean(cursor, offset);
    }

    public ExpressBean readBean(Cursor cursor, int offset) {
        // Each column is read at offset plus its property ordinal, so with offset 3 the cpCode
        // column is read at index 6. A NULL column becomes a null field.
        ExpressBean entity = new ExpressBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mailNo
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cpName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cpCode
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comiconurl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // logisticsStatusDesc
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subPhone
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // lastLogisticDetail
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // signdata
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExpressBean entity, int offset) {
        readFields(cursor, entity, offset);

    }

    public void readFields(Cursor cursor, ExpressBean entity, int offset) {
        // Overwrites every field of the given bean, including the id, from the same column
        // positions that readBean uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMailNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCpName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCpCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setComiconurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogisticsStatusDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastLogisticDetail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSigndata(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(ExpressBean entity, long rowId) {
        // Copies the row id from the insert into the bean, so later updates and deletes find the
        // row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ExpressBean entity) {
        // A null bean has no key, so null is returned instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExpressBean entity) {
        // The bean must be non-null here. Returns true once an id has been set, either by the
        // caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets the base DAO write back into beans, as updateKeyAfterInsert and readFields do.
        return true;
    }

}
