/*
 * Assembles a native SQL query string from enum-based parts: select clauses joined by commas, one
 * FROM table with its alias, each join clause in list order, and where conditions joined with AND.
 * Setters replace the parts and return this for chaining, and build() reads the current state, so
 * it can be called again after changes. Each text is appended unchanged, so it must already be
 * valid SQL. For example, selects "a.id" and "a.name", from value "account" with alias "a", and
 * one condition "a.active = 1" give "SELECT a.id, a.name FROM account a WHERE a.active = 1".
 */
package com.obroto.api.utils;

import com.obroto.api.enums.INativeQueryFromEnum;
import com.obroto.api.enums.INativeQueryJoinEnum;
import com.obroto.api.enums.INativeQuerySelectEnum;
import com.obroto.api.enums.INativeQueryWhereEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NativeQueryBuilderUtils {

    private static final String SELECT = "SELECT";
    private static final String FROM = "FROM";
    private static final String WHERE = "WHERE";
    private List<INativeQuerySelectEnum> nativeQuerySelectList = new ArrayList<>();
    /**
     * Has no default, and build() calls it directly, so it must be set before build().
     */
    private INativeQueryFromEnum nativeQueryFromEnum;
    private List<INativeQueryJoinEnum> nativeQueryJoinList = new ArrayList<>();
    private List<INativeQueryWhereEnum> nativeQueryWhereList = new ArrayList<>();


    public String build() {
        StringBuilder queryBuilder = new StringBuilder(SELECT + " ");

        queryBuilder.append(nativeQuerySelectList.stream()
                .map(INativeQuerySelectEnum::getSelectClause)
                .collect(Collectors.joining(", ")));

        queryBuilder.append(" " + FROM + " " + nativeQueryFromEnum.getValue() + " " + nativeQueryFromEnum.getAlias());

        for (INativeQueryJoinEnum join : nativeQueryJoinList) {
            queryBuilder.append(" " + join.getJoinClause());
        }

        // With no conditions the WHERE keyword is left out entirely.
        if (!nativeQueryWhereList.isEmpty()) {
            queryBuilder.append(" " + WHERE + " ");
            queryBuilder.append(nativeQueryWhereList.stream()
                    .map(INativeQueryWhereEnum::getValue)
                    .collect(Collectors.joining(" AND ")));
        }

        return queryBuilder.toString();
    }

    public List<INativeQuerySelectEnum> getNativeQuerySelectList() {
        return nativeQuerySelectList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in
     * build(); the other setters work the same way.
     */
    public NativeQueryBuilderUtils setNativeQuerySelectList(List<INativeQuerySelectEnum> nativeQuerySelectList) {
        this.nativeQuerySelectList = nativeQuerySelectList;
        return this;
    }

    public List<INativeQueryJoinEnum> getNativeQueryJoinList() {
        return nativeQueryJoinList;
    }

    public NativeQueryBuilderUtils setNativeQueryJoinList(List<INativeQueryJoinEnum> nativeQueryJoinList) {
        this.nativeQueryJoinList = nativeQueryJoinList;
        return this;
    }

    public INativeQueryFromEnum getNativeQueryFromEnum() {
        return nativeQueryFromEnum;
    }

    public NativeQueryBuilderUtils setNativeQueryFromEnum(INativeQueryFromEnum nativeQueryFromEnum) {
        this.nativeQueryFromEnum = nativeQueryFromEnum;
        return this;
    }

    public List<INativeQueryWhereEnum> getNativeQueryWhereList() {
        return nativeQueryWhereList;
    }

    public NativeQueryBuilderUtils setNativeQueryWhereList(List<INativeQueryWhereEnum> nativeQueryWhereList) {
        this.nativeQueryWhereList = nativeQueryWhereList;
        return this;
    }
}
