/*
 * Bundles one object for each device service interface. `create` builds them all by passing each
 * interface to the factory in turn. `get` looks a service up by its interface type through
 * reflection over this class's declared fields. If the holder comes from the constructor instead
 * of `create`, the fields stay null.
 */
package com.gartaria.android.device.device.impl;

import com.gartaria.android.device.device.api.service.builder.ServiceFactory;
import com.gartaria.android.device.device.api.service.definition.AdpService;
import com.gartaria.android.device.device.api.service.definition.BundleService;
import com.gartaria.android.device.device.api.service.definition.DataLogService;
import com.gartaria.android.device.device.api.service.definition.DeviceService;
import com.gartaria.android.device.device.api.service.definition.FirmwareService;
import com.gartaria.android.device.device.api.service.definition.GroupService;
import com.gartaria.android.device.device.api.service.definition.InterfaceService;
import com.gartaria.android.device.device.api.service.definition.ScramService;
import com.gartaria.android.device.device.api.service.definition.SinglePacketService;
import com.gartaria.android.device.device.api.service.definition.TargetService;
import com.gartaria.android.device.device.api.service.definition.VariableService;

import java.lang.reflect.Field;

public class GartaRiaDeviceServices {
    public InterfaceService gartaria;
    public DataLogService datalog;
    public BundleService bundle;
    public DeviceService device;
    public FirmwareService firmware;
    public GroupService group;
    public TargetService target;
    public VariableService variable;
    public ScramService scram;
    public SinglePacketService singlePacket;
    public AdpService adp;

    public static GartaRiaDeviceServices create(ServiceFactory factory) {
        GartaRiaDeviceServices services = new GartaRiaDeviceServices();
        services.gartaria = factory.create(InterfaceService.class);
        services.datalog = factory.create(DataLogService.class);
        services.bundle = factory.create(BundleService.class);
        services.device = factory.create(DeviceService.class);
        services.firmware = factory.create(FirmwareService.class);
        services.group = factory.create(GroupService.class);
        services.target = factory.create(TargetService.class);
        services.variable = factory.create(VariableService.class);
        services.scram = factory.create(ScramService.class);
        services.singlePacket = factory.create(SinglePacketService.class);
        services.adp = factory.create(AdpService.class);
        return services;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> clazz) {
        for (Field field : this.getClass().getDeclaredFields()) {
            if (field.getType().equals(clazz))
                try {
                    return (T) field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Field with class " + clazz.toString() + " is not accessible", e);
                }
        }
        throw new IllegalArgumentException("Field with class " + clazz.toString() + " does not exit");
    }
}
