/*
 * Stand-in for the host content server: the developer-tools service that imports or exports asset
 * types and assets between the database and a file store. Import failures show in ics.GetErrno().
 */
package com.ralbevex.csdt.service;

import java.util.List;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

public interface CSDTService {

    List<String> execute(ICS ics, ServiceQueryValueObject query);
}
