/*
 * Feeds BCI engine statistics into aggregated metrics, one per BCIEngineCounterKey.Type. The
 * constructor asks the registry for an aggregator per type and stores each at that type's ordinal.
 * Every public record method forwards its count or time to recordCounter, which looks up the slot
 * and adds the value. Exceptions while creating or recording are logged rather than thrown. The
 * log message formats and logger name come from string literals passed through prepare and then
 * decode once, at class load.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetricSink;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AggregatedMetric;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorRegistry;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.util.org.apache.log4j.Logger;

class BciEngineMetrics implements MetricSink
{
    private final MetricAggregatorRegistry metricFactory;
    
    /**
     * Indexed by EnumUtil.ordinalOf of a type; a slot stays null if its aggregator was never
     * created.
     */
    private final AggregatedMetric[] counters;
    
    /**
     * Index 0 is the format for recording failures and index 1 the format for counter-creation
     * failures.
     */
    private static final String[] messages = new String[]{ decode( prepare( "" ) ),
    decode( prepare( "" ) ) };
    private static final Logger logger = Logger.getLogger( decode( prepare( "" ) ) );
    
    BciEngineMetrics( MetricAggregatorRegistry metricFactory ) 
    {
        this.metricFactory = metricFactory;
        counters = createCounters();
    }
    
    private AggregatedMetric [] createCounters()
    {
        // Read once, so the whole loop sees one flag value. With the flag at 0 every type gets an
        // aggregator; any other value ends the loop after the first type, leaving the remaining
        // slots null.
        int flowFlag = AgentRuntimeFlags.flowFlag;
        AggregatedMetric [] ret = new AggregatedMetric[ EnumUtil.countOf( BCIEngineCounterKey.Type.class )];
        // An exception from createCounter stops the loop; slots already filled are kept and the
        // partly filled array is still returned.
        try
        {
        	for (BCIEngineCounterKey.Type keyType : EnumUtil.valuesOf( BCIEngineCounterKey.Type.class ))
        	{
        		AggregatedMetric metric = createCounter( keyType );
        		ret[ EnumUtil.ordinalOf( keyType ) ] = metric;
        		if (flowFlag != 0)
        			break;
        	}
        } 
        catch (Exception ex) 
        {
            logger.error( String.format(messages[1], ex ), ex );
        }
        return ret;
    }

	public void recordClassLoads( int count ) 
	{
		recordCounter( BCIEngineCounterKey.Type.CLASS_LOADS, count );
	}

	public void recordClassTransforms( int count ) 
	{
		recordCounter( BCIEngineCounterKey.Type.CLASS_TRANFORMS, count );
	}

	public void recordMethodTransforms( int count ) 
	{
		recordCounter( BCIEngineCounterKey.Type.METHOD_TRANSFORMS, count );
	}

	/**
	 * Takes a long, unlike the count methods; for example recordTransformTime(1500) adds 1500 to
	 * the TRANSFORM_TIME aggregator.
	 */
	public void recordTransformTime( long time ) 
	{
		recordCounter( BCIEngineCounterKey.Type.TRANSFORM_TIME, time );
	}

	public void recordNonTransformTime( long time ) 
	{
		recordCounter( BCIEngineCounterKey.Type.NON_TRANSFORM_TIME, time );
	}

	@Override
	public void recordClassRetransforms(int count) {

		recordCounter( BCIEngineCounterKey.Type.CLASS_RETRANSFORMS, count );
	}

    public void recordValidationFailures( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.VALIDATION_FAILURES, count );
    }

    public void recordTransformationTimeouts( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.TRANSFORMATION_TIMEOUTS, count );
    }

    public void recordBootstrapClassLookups( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOOKUPS, count );
    }

    public void recordBootstrapClassLoadMisses( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOAD_MISSES, count );
    }

    public void recordBootstrapClassRefreshes( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_REFRESHES, count );
    }

    public void recordBootstrapClassLoads( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOADS, count );
    }

    public void recordFailedRetransformRequests( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.FAILED_RETRANSFORM_REQUESTS, count );
    }

    public void recordAbandonedBcis( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.ABANDONED_BCIS, count );
    }

    public void recordBackgroundTransformations( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.BACKGROUND_TRANSFORMATIONS, count );
    }

    public void recordBackgroundTransformationTime( long time )
    {
        recordCounter( BCIEngineCounterKey.Type.BACKGROUND_TRANSFORMATION_TIME, time );
    }

    public void recordMetaDataObjectsCreated( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_OBJECTS_CREATED, count );
    }

    public void recordMetaDataCreationTime( long time )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_CREATION_TIME, time );
    }

    public void recordMetaDataPurgeOperations( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_PURGE_OPERATIONS, count );
    }

    public void recordMetaDataPurgeTime( long time )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_PURGE_TIME, time );
    }

    public void recordClassFileReads( int count )
    {
        recordCounter( BCIEngineCounterKey.Type.CLASS_FILE_READS, count );
    }

    public void recordClassFileReadTime( long time )
    {
        recordCounter( BCIEngineCounterKey.Type.CLASS_FILE_READ_TIME, time );
    }

    /**
     * Catches any Exception, including the NullPointerException from a null slot, and logs it with
     * the type's name, so that value is dropped without disturbing the caller.
     */
    private void recordCounter( BCIEngineCounterKey.Type type, long value )
    {
        try
        {
            int ordinal = EnumUtil.ordinalOf( type );
            AggregatedMetric metric = counters[ordinal];
            metric.addValue( value );
        } 
        catch (Exception ex) 
        {
            logFailure( ex, type );
        } 
    }
    
  
    private AggregatedMetric createCounter( BCIEngineCounterKey.Type t ) throws Exception
    {
        // The registry is asked for the aggregator under a key built from the type alone.
        MetricKeyBuilder  keyBuilder = new MetricKeyBuilder( t );
        return metricFactory.getAggregator( keyBuilder.build() );            
    }
    
    private static void logFailure( Throwable ex, BCIEngineCounterKey.Type type )
    {
        logger.error( String.format(messages[0], ex,
        		EnumUtil.nameOf( type, type ) ), ex );
    }

    // First step of decoding an obfuscated string literal
    private static char[] prepare( String s )
    {
        char[] chars = s.toCharArray();
        // Only a one-character string gets this extra XOR with 0x70; empty and longer strings pass
        // through unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Second step: XORs each character with a rotating key
    private static String decode( char[] chars )
    {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2, so key 38.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so each result shares the canonical String instance.
        return new String(chars).intern();
    }
}
