/*
 * Identifies one item in a transaction flow either by an EntityDefinition or, in the legacy form,
 * by a component id or an unresolved backend call id, with the componentIdentifier flag choosing
 * between the two ids. When entityDefinition is set, it alone decides equality, hashing and the
 * string form. Otherwise the flag picks which id counts and the other id is ignored. copy and the
 * copy constructor duplicate an identifier and give it its own EntityDefinition.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;

@DtoDescriptor(displayName="TransactionMonitor.proto")
public class TransactionFlowItemIdentifier
  implements SingularitySerializable
{

  @DtoMarker2
  private static final long serialVersionUID = 1L;

  @FieldOrder(value=1)
  private long componentId;

  /**
   * Only meaningful while componentIdentifier is false and no entityDefinition is set.
   */
  @FieldOrder(value=2)
  private long unresolvedBackendCallId;

  @FieldOrder(value=3)
  private boolean componentIdentifier;

  @FieldOrder(value=4)
  private EntityDefinition entityDefinition;

  public TransactionFlowItemIdentifier(long componentId)
  {
    this.componentId = componentId;
    this.componentIdentifier = true;
  }

  public TransactionFlowItemIdentifier(long id, boolean componentIdentifier)
  {
    if (componentIdentifier)
    {
      this.componentId = id;
      this.componentIdentifier = true;
    }
    else
    {
      this.unresolvedBackendCallId = id;
      this.componentIdentifier = false;
    }
  }

  /**
   * Also fills the legacy fields to match the entity: APPLICATION_COMPONENT sets componentId and
   * BACKEND sets unresolvedBackendCallId. Any other type leaves both ids at 0 and the flag false.
   * The argument must be non-null.
   */
  public TransactionFlowItemIdentifier(EntityDefinition entityDefinition)
  {
    this.entityDefinition = entityDefinition;
    if (entityDefinition.getEntityType() == EntityType.APPLICATION_COMPONENT)
    {
      this.componentId = entityDefinition.getEntityId();
      this.componentIdentifier = true;
    }
    if (entityDefinition.getEntityType() == EntityType.BACKEND)
    {
      this.unresolvedBackendCallId = entityDefinition.getEntityId();
      this.componentIdentifier = false;
    }
  }

  /**
   * Copies the primitive fields and rebuilds entityDefinition from its type and id, so the copy
   * never shares that object with the source.
   */
  public TransactionFlowItemIdentifier(TransactionFlowItemIdentifier that)
  {
    this.componentId = that.componentId;
    this.componentIdentifier = that.componentIdentifier;
    this.unresolvedBackendCallId = that.unresolvedBackendCallId;
    if (that.getEntityDefinition() != null)
      this.entityDefinition = new EntityDefinition(that.getEntityDefinition().getEntityType(), that.getEntityDefinition().getEntityId());
  }

  public TransactionFlowItemIdentifier copy()
  {
    return new TransactionFlowItemIdentifier(this);
  }

  public TransactionFlowItemIdentifier()
  {
  }

  public long getComponentId()
  {
    return this.componentId;
  }

  public void setComponentId(long componentId)
  {
    this.componentId = componentId;
  }

  public long getUnresolvedBackendCallId()
  {
    return this.unresolvedBackendCallId;
  }

  public void setUnresolvedBackendCallId(long unresolvedBackendCallId)
  {
    this.unresolvedBackendCallId = unresolvedBackendCallId;
  }

  public boolean isComponentIdentifier()
  {
    return this.componentIdentifier;
  }

  public void setComponentIdentifier(boolean componentIdentifier)
  {
    this.componentIdentifier = componentIdentifier;
  }

  /**
   * Mirrors equals: it uses the entity definition's hash when one is present, and otherwise hashes
   * the flag together with only the active id, so identifiers that equals treats as equal hash
   * alike.
   */
  @Override
  public int hashCode()
  {
    if (this.entityDefinition != null)
    {
      return APersistentObject.calculateHashCode(this.entityDefinition);
    }if (this.componentIdentifier)
    {
      return APersistentObject.calculateHashCode(new Object[] { Boolean.valueOf(this.componentIdentifier), Long.valueOf(this.componentId) });
    }return APersistentObject.calculateHashCode(new Object[] { Boolean.valueOf(this.componentIdentifier), Long.valueOf(this.unresolvedBackendCallId) });
  }

  /**
   * Uses the same precedence as hashCode. For example, two legacy identifiers with the flag true
   * and componentId 5 are equal even if their unresolvedBackendCallId values differ. A legacy
   * identifier never equals one that carries an entityDefinition.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if ((obj instanceof TransactionFlowItemIdentifier))
    {
      TransactionFlowItemIdentifier that = (TransactionFlowItemIdentifier)obj;
      if (this.entityDefinition != null)
      {
        return this.entityDefinition.equals(that.entityDefinition);
      }
      if (that.entityDefinition != null) return false;
      if (this.componentIdentifier != that.componentIdentifier) return false;
      if (this.componentIdentifier)
      {
        return this.componentId == that.componentId;
      }
      return this.unresolvedBackendCallId == that.unresolvedBackendCallId;
    }

    return false;
  }

  @Override
  public String toString()
  {
    if (this.entityDefinition != null)
    {
      return toStringFromEntityDefinition();
    }
    return toStringLegacy();
  }

  /**
   * An application component prints as the bare id, such as 42. Any other type prints as the
   * type's string form, a colon and the id.
   */
  private String toStringFromEntityDefinition()
  {
    EntityType entityType = this.entityDefinition.getEntityType();
    long entityId = this.entityDefinition.getEntityId();

    if (entityType == EntityType.APPLICATION_COMPONENT)
    {
      return String.valueOf(entityId);
    }
    return entityType + ":" + entityId;
  }

  /**
   * A component id prints as the number, and a backend call id is rendered through
   * UnresolvedBackendCallInfo.
   */
  private String toStringLegacy()
  {
    if (this.componentIdentifier) return String.valueOf(this.componentId);
    return new UnresolvedBackendCallInfo(this.unresolvedBackendCallId).toUnresolvedString();
  }

  public EntityDefinition getEntityDefinition()
  {
    return this.entityDefinition;
  }

  public void setEntityDefinition(EntityDefinition entityDefinition)
  {
    this.entityDefinition = entityDefinition;
  }

  /**
   * True only for the legacy backend form: the flag is false and no entityDefinition is set.
   */
  public boolean isUnresolvedBackendIdentifier()
  {
    return !isComponentIdentifier() && (this.entityDefinition == null);
  }
}
