/*
 * Keeps two sets of instrumentation points, those registered by subclasses and those last reported
 * to the engine, and turns their difference into engine updates. Subclasses build the wanted set
 * with register and unregister. apply sends each hook that was added or dropped since the last
 * record to the engine's hook registry, then hands the accepted additions and removals to
 * engine.updateInstrumentation. apply never updates applied itself, so commit or snapshot must
 * follow it, or the same differences are reported again. During premain, commit, snapshot and
 * apply all return early unless the instance was built with force.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * Registers and unregisters {@link InstrumentationPoint}s and passes the changes to the engine.
 * 
 * This class is <b>NOT</b> thread-safe.
 * 
 * @see InstrumentationPoint
 */
public abstract class AbstractRuleSet
{
    private static final Logger LOG = Logger.getLogger(xorDecode(toXorChars("")));
    /**
     * Receives all output of commit, snapshot and apply; the loops that list hooks run only when
     * this logger has debug enabled.
     */
    protected Logger logger;

    /**
     * Its hook registry gets the per-hook add, update and remove calls, and updateInstrumentation
     * gets the final change sets.
     */
    protected EngineApi engine;

    // hooks requested for application
    private final Set<InstrumentationPoint> registered = new HashSet<InstrumentationPoint>();

    // hooks last reported to engine for application
    private final Set<InstrumentationPoint> applied = new HashSet<InstrumentationPoint>();

    /**
     * When true, commit, snapshot and apply also run during premain, and the value is passed on to
     * updateInstrumentation; the two-argument constructor leaves it false.
     */
    protected boolean force;

    // if registered hooks are applied in replace mode
    private boolean replaceMode = false;

    /**
     * Set from JavaAgentBootExtension.getInstance() in both constructors and asked by inPreMain.
     */
    private final AgentBootExtension bootExtension;

    /**
     * Creates a new manager for the specified engine.
     * 
     * @param engine
     *        engine
     */
    public AbstractRuleSet(Logger logger, EngineApi engine, boolean force)
    {
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
    	this.bootExtension = JavaAgentBootExtension.getInstance();
        this.logger = logger;
        this.engine = engine;
        this.force = force;
        if (flag != 0)
        {
            AgentRuntimeFlags.controlCounter++;
        }
    }

    
    /**
     * Same as the three-argument constructor except that force keeps its default of false, so this
     * rule set does nothing while the agent is in premain.
     */
    public AbstractRuleSet(Logger logger, EngineApi engine)
    {
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
    	this.bootExtension = JavaAgentBootExtension.getInstance();
        this.logger = logger;
        this.engine = engine;
        if (AgentRuntimeFlags.controlCounter != 0)
        {
            flag++;
            AgentRuntimeFlags.controlFlag = flag != 0;
        }
    }

    /**
     * Sets whether registered hooks are applied in replace mode.
     */
    public void setReplaceMode(boolean replace)
    {
        // Affects only hooks newly added in apply, which then go to updateTarget instead of
        // addTarget; removals are unchanged.
        this.replaceMode = replace;
    }

    /**
     * Commits the given rule set.
     * 
     * @param manager
     */
    public static void commitAll(AbstractRuleSet manager)
    {
        // Only delegates to commit; a null manager throws NullPointerException.
        manager.commit();
    }


    /**
     * Marks the registered hooks as applied and clears the registrations.
     */
    public void commit()
    {
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
    	// With force false this returns without touching either set, so the registrations survive
    	// and can be committed once premain is over.
    	if (inPreMain() && !this.force)
    	{
    		return;
    	}
    	
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[12]);
            for (InstrumentationPoint h : registered)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
        }

        // applied is refilled from registered before registered is emptied; for example,
        // registered {A,B} and applied {C} become applied {A,B} and registered {}, so a following
        // apply with nothing new registered would remove A and B.
        applied.clear();
        applied.addAll(registered);
        registered.clear();
    }


    /**
     * Records the registered hooks as applied, keeping the registrations.
     */
    public void snapshot()
    {
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
        if (inPreMain() && !this.force)
        {
        	return;
        }

        if (logger.isDebugEnabled())
        {
            logger.debug(messages[13]);
            for (InstrumentationPoint h : registered)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
        }

        // Unlike commit, registered is kept, so both sets end up equal and an immediate apply
        // finds no differences and returns false.
        applied.clear();
        applied.addAll(registered);
    }


    /**
     * Passes hooks registered or unregistered since the last snapshot to the engine. Returns whether any hook was
     * added or removed.
     */
    public boolean apply() throws RetransformException
    {
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
    	// Do not apply any hooks during premain unless this instance is forced
    	if (inPreMain() && !this.force)
    	{
    		return false;
    	}

        // Turns true once any single registry call succeeds, and it decides below whether the
        // engine is called at all.
        boolean accepted = false;

        logger.debug(messages[10]);
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[5]);
            for (InstrumentationPoint h : applied)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
            logger.debug(messages[2]);
            for (InstrumentationPoint h : registered)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
        }

        // Hooks in registered but not in applied are new; only those the hook registry accepts end
        // up in added.
        Set<InstrumentationPoint> added = new HashSet<InstrumentationPoint>();
        for (InstrumentationPoint hook : registered)
        {
            if (applied.contains(hook) == false)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(messages[9] + hook + messages[3]);
                }
                try
                {
                    // Replace mode sends the hook through updateTarget rather than addTarget.
                    if (replaceMode)
                    {
                        this.engine.getHookRegistry().updateTarget(hook);
                        if (flag != 0)
                        {
                            this.engine.getHookRegistry().addTarget(hook);
                        }
                    }
                    else
                    {
                        this.engine.getHookRegistry().addTarget(hook);
                    }

                    added.add(hook);
                    accepted = true;
                    if (logger.isDebugEnabled())
                        logger.debug(messages[11] + hook);
                }
                catch (IllegalArgumentException e)
                {
                    // An IllegalArgumentException from the registry rejects only this hook: its
                    // message is logged at info level, the hook stays out of added, and the loop
                    // goes on.
                    logger.info(e.getMessage());
                    if (flag != 0 && logger.isDebugEnabled())
                    {
                        logger.debug(messages[9] + hook + messages[7]);
                    }
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(messages[9] + hook + messages[7]);
                }

            }
            if (flag != 0)
            {
                break;
            }
        }

        // Mirror pass over applied: hooks no longer registered are removed from the registry, and
        // a rejected removal is logged and left out of removed.
        Set<InstrumentationPoint> removed = new HashSet<InstrumentationPoint>();
        for (InstrumentationPoint hook : applied)
        {
            if (registered.contains(hook) == false)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(messages[9] + hook + messages[4]);
                }
                try
                {
                    this.engine.getHookRegistry().removeTarget(hook);
                    removed.add(hook);
                    accepted = true;
                    if (logger.isDebugEnabled())
                        logger.debug(messages[1] + hook);
                }
                catch (IllegalArgumentException e)
                {
                    logger.info(e.getMessage());
                    if (flag != 0 && logger.isDebugEnabled())
                    {
                        logger.debug(messages[9] + hook + messages[8]);
                    }
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(messages[9] + hook + messages[8]);
                }

            }
            if (flag != 0)
            {
                break;
            }
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[6]);
            for (InstrumentationPoint h : added)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
        }
        if (logger.isDebugEnabled())
        {
            logger.debug(messages[0]);
            for (InstrumentationPoint h : removed)
            {
                logger.debug("" + h + "");
                if (flag != 0)
                {
                    break;
                }
            }
        }

        // The engine is called only if at least one registry call succeeded; an
        // InstrumentationException is rethrown as a RetransformException with the same message and
        // cause.
        if (accepted)
        {
            try
            {
                engine.updateInstrumentation(added, removed, this.force);
            }
            catch (InstrumentationException e)
            {
                throw new RetransformException(e.getMessage(), e);
            }
        }
        // The result agrees with accepted; for example, one rejected addition and nothing else
        // gives 0 + 0 = 0, so apply returns false and the engine is never called.
        return (added.size() + removed.size()) > 0;
    }


    /**
     * Only subclasses can add hooks, and since registered is a HashSet, a hook equal to one
     * already registered is not added twice.
     */
    protected void register(InstrumentationPoint hook)
    {
        registered.add(hook);
    }


    /**
     * Used to unregister an instrumentation point that was previously registered
     * 
     * @param hook
     */
    public void unregister(InstrumentationPoint hook)
    {
        // Removing a hook that was never registered changes nothing; removing one that was applied
        // makes the next apply remove it from the engine.
        registered.remove(hook);
    }


    public int count()
    {
        // Counts pending registrations, not applied hooks, so it is zero right after commit.
        return registered.size();
    }


    /**
     * Returns the internal set itself rather than a copy, so callers that change it also change
     * what the next apply compares.
     */
    public Set<InstrumentationPoint> getRegistered()
    {
        return registered;
    }
    
    /**
     * Checks whether the agent is still in premain.
     * @return
     */
    protected boolean inPreMain()
    {
    	return bootExtension.isInPreMain();
    }

    /**
     * Fourteen log texts used by index in the methods above, each built through toXorChars and
     * xorDecode when the class is initialized.
     */
    private static final String[] messages = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Copies the string's characters; only a one-character array first has that character XORed
     * with 25, and any other length comes back unchanged.
     */
    private static char[] toXorChars(String data)
    {
        final char[] encodedChars = data.toCharArray();
        if (encodedChars.length == 1)
        {
            encodedChars[0] ^= 25;
        }

        return encodedChars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, so index 7
     * gives 7 % 5 = 2 and key 67; the result is interned, so equal results share one String
     * instance.
     */
    private static String xorDecode(char[] data)
    {
        final int size = data.length;

        for (int i = 0; i < size; i++)
        {
            int xorChar = 0;
            switch (i % 5)
            {
                case 0:
                    xorChar = 68;
                    break;
                case 1:
                    xorChar = 77;
                    break;
                case 2:
                    xorChar = 67;
                    break;
                case 3:
                    xorChar = 90;
                    break;
                default:
                    xorChar = 25;
                    break;
            }

            data[i] = (char) (data[i] ^ xorChar);
        }

        return new String(data).intern();
    }
}
