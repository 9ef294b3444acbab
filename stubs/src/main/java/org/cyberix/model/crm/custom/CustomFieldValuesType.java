// Runtime glue of the stand-in: Hibernate 5 type storing CustomFieldValues in the jsonb column cf_values.
package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

public class CustomFieldValuesType implements UserType {

    @Override
    public int[] sqlTypes() {
        return new int[] { Types.OTHER };
    }

    @Override
    public Class<?> returnedClass() {
        return CustomFieldValues.class;
    }

    private static String json(Object value) {
        return value == null || ((CustomFieldValues) value).isEmpty() ? null : ((CustomFieldValues) value).toJson();
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        return Objects.equals(json(x), json(y));
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Objects.hashCode(json(x));
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner) throws HibernateException, SQLException {
        return CustomFieldValues.fromJson(rs.getString(names[0]));
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws HibernateException, SQLException {
        String json = json(value);
        if (json == null) {
            st.setNull(index, Types.OTHER);
        } else {
            st.setObject(index, json, Types.OTHER);
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        return value == null ? null : CustomFieldValues.fromJson(((CustomFieldValues) value).toJson());
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        return json(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return CustomFieldValues.fromJson((String) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }
}
