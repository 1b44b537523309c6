package com.lc.lib.dispatch.parser;

import java.lang.reflect.Type;

/**
 * Reads the query string of an action URL into the protocol's parameter type.
 */
public interface IParamParser {
    <T> T getParam(Type t, String params);
}
