/*
 * Holds one datalogging bundle: an id, an optional name and description, a datalog period and an
 * ordered, mutable list of VariableConfig entries. Callers build the list with chained add calls
 * and look entries up by variable id.
 */
package com.gartaria.android.device.device.impl.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Container of data to acquire with Datalogging
 *
 */
public class Bundle {


    public int id;

    @Nullable
    public String name;
    @Nullable
    public String description;
    /**
     * The datalog period indicates the time laps when we want the data to be acquired.
     */
    private int datalogPeriod;
    @NonNull
    public List<VariableConfig<?>> variables;


    public Bundle(int id, @Nullable String name, int datalogPeriod) {
        this.id = id;
        this.name = name;
        this.datalogPeriod = datalogPeriod;
        this.variables = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, so add and clear change the caller's list
     * too; the ArrayList made by the chained constructor is discarded.
     */
    public Bundle(int id, @Nullable String name, int datalogPeriod, @NonNull List<VariableConfig<?>> variables){
        this(id, name, datalogPeriod);
        this.variables = variables;
    }

    public Bundle add(VariableConfig<?> config){
        variables.add(config);
        return this;
    }

    public Bundle clear(){
        variables.clear();
        return this;
    }

    @Nullable
    public VariableConfig<?> getVariableById(int id){
        // The lambda's id is the method parameter, which shadows the field; find returns the first
        // match in list order, or null when none matches.
        return CollectionUtils.find(variables, variableConfig -> id == variableConfig.getId());
    }

    @Override
    public String toString() {
        return "Bundle{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", datalogPeriod=" + datalogPeriod +
                ", variables=" + variables +
                '}';
    }


}
