/*
 * Base for persistent DTOs that holds an id and a version, bases equality and hashing on just
 * those two values, and offers static helpers to collect ids, find an object by id and combine
 * hash codes.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@DtoDescriptor(displayName = "DtoBase.proto")
public abstract class APersistentObject implements SingularitySerializable
{
	@DtoMarker2
	private static final long serialVersionUID = 1l;

	@FieldOrder(2)
	private long id;
	@FieldOrder(3)
	private int version;

	public long getId()
	{
		return id;
	}

	/**
	 * An id of 0 also zeroes the version, so id 7 with version 3 followed by setId(0) gives 0 and
	 * 0; any other id leaves the version unchanged.
	 */
	public void setId(long id)
	{
		this.id = id;
		if (id == 0)
		{
			setVersion(0);
		}
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public static long[] getIds(APersistentObject... objects)
	{
		if (objects == null)
			return new long[0];

		return getIds(CollectionUtils2.listOf(objects));
	}

	public static long[] getIds(Collection<? extends APersistentObject> collection)
	{
		if (collection == null)
			return new long[0];

		// Ids are copied in iteration order, and a null element throws NullPointerException when
		// getId is called on it.
		long[] result = new long[PersistentObjectArrays.sizeOf(collection)];

		int index = 0;
		for (APersistentObject object : collection)
			result[index++] = object.getId();

		return result;
	}

	/**
	 * Returns the first object with the given id, or null if there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends APersistentObject> T getObject(long id, T... objects)
	{
		if (objects == null)
			return null;

		for (APersistentObject object : objects)
			if (object.getId() == id)
				return (T) object;

		return null;
	}

	/**
	 * Starts at 17 and folds in each non-null value as 37*result+hash, skipping nulls; for (5L, 2)
	 * that is 17*37+5 = 634, then 634*37+2 = 23460.
	 */
	public static int calculateHashCode(Object... names)
	{
		int result = 17;
		for (Object o : names)
		{
			if (o != null)
			{
				result = 37 * result + o.hashCode();
			}
		}
		return result;
	}

	/**
	 * Unlike getIds, a null collection throws NullPointerException here, and duplicate ids
	 * collapse into one entry.
	 */
	public static Set<Long> getIdSet(Collection<APersistentObject> collection)
	{
		Set<Long> ret = new HashSet<Long>(collection.size());
		for (APersistentObject po : collection)
			ret.add(po.getId());
		return ret;
	}

	protected static <T extends APersistentObject> T[] getCopies(Class<T> clz, T... objects)
	{
		return PersistentObjectArrays.copyArray(clz, objects);
	}

	public APersistentObject copy()
	{
		return PersistentObjectArrays.unsupportedOperation();
	}

	private static final String toStringFormat = "".intern();

	@Override
	public String toString()
	{	
		return String.format(toStringFormat, this.id, this.version);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof APersistentObject))
			return false;
		
		APersistentObject other = (APersistentObject) o;
		// Instances of different subclasses are equal if id and version match, which is consistent
		// with hashCode hashing the same two fields.
		return id == other.id && version == other.version; 
	}

	@Override
	public int hashCode()
	{
		return calculateHashCode(id, version);
	}
}
