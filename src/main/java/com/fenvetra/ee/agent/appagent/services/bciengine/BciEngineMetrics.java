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
    
    private final AggregatedMetric[] counters;
    
    private static final String[] messages = new String[]{ decode( prepare( "" ) ),
    decode( prepare( "" ) ) };
    private static final Logger logger = Logger.getLogger( decode( prepare( "" ) ) );
    
    BciEngineMetrics( MetricAggregatorRegistry f ) 
    {
        metricFactory = f;
        counters = createCounters();
    }
    
    private AggregatedMetric [] createCounters()
    {
        int flowFlag = AgentRuntimeFlags.flowFlag;
        AggregatedMetric [] ret = new AggregatedMetric[ EnumUtil.countOf( BCIEngineCounterKey.Type.class )];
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

	public void recordClassLoads( int CLASS_LOADS ) 
	{
		recordCounter( BCIEngineCounterKey.Type.CLASS_LOADS, CLASS_LOADS );
	}

	public void recordClassTransforms( int CLASS_TRANSFORMS ) 
	{
		recordCounter( BCIEngineCounterKey.Type.CLASS_TRANFORMS, CLASS_TRANSFORMS );
	}

	public void recordMethodTransforms( int METHOD_TRANSFORMS ) 
	{
		recordCounter( BCIEngineCounterKey.Type.METHOD_TRANSFORMS, METHOD_TRANSFORMS );
	}

	public void recordTransformTime( long TRANSFORM_TIME ) 
	{
		recordCounter( BCIEngineCounterKey.Type.TRANSFORM_TIME, TRANSFORM_TIME );
	}

	public void recordNonTransformTime( long NON_TRANSFORM_TIME ) 
	{
		recordCounter( BCIEngineCounterKey.Type.NON_TRANSFORM_TIME, NON_TRANSFORM_TIME );
	}

	@Override
	public void recordClassRetransforms(int CLASS_RETRANSFORMS) {

		recordCounter( BCIEngineCounterKey.Type.CLASS_RETRANSFORMS, CLASS_RETRANSFORMS );
	}

    public void recordValidationFailures( int VALIDATION_FAILURES )
    {
        recordCounter( BCIEngineCounterKey.Type.VALIDATION_FAILURES, VALIDATION_FAILURES );
    }

    public void recordTransformationTimeouts( int TRANSFORMATION_TIMEOUTS )
    {
        recordCounter( BCIEngineCounterKey.Type.TRANSFORMATION_TIMEOUTS, TRANSFORMATION_TIMEOUTS );
    }

    public void recordBootstrapClassLookups( int BOOTSTRAP_CLASS_LOOKUPS )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOOKUPS, BOOTSTRAP_CLASS_LOOKUPS );
    }

    public void recordBootstrapClassLoadMisses( int BOOTSTRAP_CLASS_LOAD_MISSES )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOAD_MISSES, BOOTSTRAP_CLASS_LOAD_MISSES );
    }

    public void recordBootstrapClassRefreshes( int BOOTSTRAP_CLASS_REFRESHES )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_REFRESHES, BOOTSTRAP_CLASS_REFRESHES );
    }

    public void recordBootstrapClassLoads( int BOOTSTRAP_CLASS_LOADS )
    {
        recordCounter( BCIEngineCounterKey.Type.BOOTSTRAP_CLASS_LOADS, BOOTSTRAP_CLASS_LOADS );
    }

    public void recordFailedRetransformRequests( int FAILED_RETRANSFORM_REQUESTS )
    {
        recordCounter( BCIEngineCounterKey.Type.FAILED_RETRANSFORM_REQUESTS, FAILED_RETRANSFORM_REQUESTS );
    }

    public void recordAbandonedBcis( int ABANDONED_BCIS )
    {
        recordCounter( BCIEngineCounterKey.Type.ABANDONED_BCIS, ABANDONED_BCIS );
    }

    public void recordBackgroundTransformations( int BACKGROUND_TRANSFORMATIONS )
    {
        recordCounter( BCIEngineCounterKey.Type.BACKGROUND_TRANSFORMATIONS, BACKGROUND_TRANSFORMATIONS );
    }

    public void recordBackgroundTransformationTime( long BACKGROUND_TRANSFORMATION_TIME )
    {
        recordCounter( BCIEngineCounterKey.Type.BACKGROUND_TRANSFORMATION_TIME, BACKGROUND_TRANSFORMATION_TIME );
    }

    public void recordMetaDataObjectsCreated( int META_DATA_OBJECTS_CREATED )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_OBJECTS_CREATED, META_DATA_OBJECTS_CREATED );
    }

    public void recordMetaDataCreationTime( long META_DATA_CREATION_TIME )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_CREATION_TIME, META_DATA_CREATION_TIME );
    }

    public void recordMetaDataPurgeOperations( int META_DATA_PURGE_OPERATIONS )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_PURGE_OPERATIONS, META_DATA_PURGE_OPERATIONS );
    }

    public void recordMetaDataPurgeTime( long META_DATA_PURGE_TIME )
    {
        recordCounter( BCIEngineCounterKey.Type.META_DATA_PURGE_TIME, META_DATA_PURGE_TIME );
    }

    public void recordClassFileReads( int CLASS_FILE_READS )
    {
        recordCounter( BCIEngineCounterKey.Type.CLASS_FILE_READS, CLASS_FILE_READS );
    }

    public void recordClassFileReadTime( long CLASS_FILE_READ_TIME )
    {
        recordCounter( BCIEngineCounterKey.Type.CLASS_FILE_READ_TIME, CLASS_FILE_READ_TIME );
    }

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
        MetricKeyBuilder  keyBuilder = new MetricKeyBuilder( t );
        AggregatedMetric ret = metricFactory.getAggregator( keyBuilder.build() );            
        return ret;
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
        if (chars.length == 1)
        {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Second step: XORs each character with a rotating key
    private static String decode( char[] chars )
    {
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
        return new String(chars).intern();
    }
}
