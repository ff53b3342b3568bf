/*
 * The result of a class browse: an array of per-class entries, stored and returned by reference
 * and null until set.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/** The classes a class browse found. */
public class ClassBrowseOperationResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
    private ClassBrowseInfo[] classesInfo;

    public ClassBrowseInfo[] getClassesInfo() { return classesInfo; }
    public void setClassesInfo(ClassBrowseInfo[] classesInfo) { this.classesInfo = classesInfo; }
}
