package com.att.digitallife.controllers;

import com.att.app2.core.DLCoreConst;

/**
 * Provides the base class for all application controllers.
 */
public class BaseController implements DLCoreConst {

    /**
     * Default constructor.
     */
    public BaseController() {}

}
