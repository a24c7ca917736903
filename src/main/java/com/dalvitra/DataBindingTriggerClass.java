package com.dalvitra;

/**
 * This class is a trigger to build the data binding module.
 *
 * You should not reference this class. Use the generated data binding classes.
 */
public class DataBindingTriggerClass {
}
