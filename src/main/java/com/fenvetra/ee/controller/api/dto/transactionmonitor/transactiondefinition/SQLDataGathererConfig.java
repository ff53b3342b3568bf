/*
 * Configures a SQL data gatherer with an optional string match rule and a statement type to
 * exclude, on top of the name and auto-attach flag inherited from ADataGathererConfig. deepCopy
 * produces a copy bound to another application.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.SQLStatementType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoDescriptor(displayName="TransactionMonitor.proto")
public class SQLDataGathererConfig extends ADataGathererConfig
  implements SingularitySerializable
{
  @DtoMarker2
  private static final long serialVersionUID = 1L;

  @FieldOrder(value=2)
  private StringMatch match;

  @FieldOrder(value=3)
  private SQLStatementType excludeType;

  /**
   * Builds a new instance tied to the id of application, which must be non-null. The exclude type
   * is shared as is, while the match rule goes through its own deepCopy rather than being shared,
   * and stays null when this one has none.
   */
  @Override
  public ADataGathererConfig deepCopy(Application application)
  {
    SQLDataGathererConfig myCopy = new SQLDataGathererConfig();
    myCopy.setApplicationId(application.getId());
    myCopy.setName(getName());
    myCopy.setAttachToNewDiscoveredBTs(isAttachToNewDiscoveredBTs());
    myCopy.setExcludeType(getExcludeType());

    StringMatch matchRule = getMatch();
    if (matchRule != null) {
      myCopy.setMatch(matchRule.deepCopy());
    }
    return myCopy;
  }

  public StringMatch getMatch()
  {
    return this.match;
  }

  public void setMatch(StringMatch match)
  {
    this.match = match;
  }

  public SQLStatementType getExcludeType()
  {
    return this.excludeType;
  }

  public void setExcludeType(SQLStatementType excludeType)
  {
    this.excludeType = excludeType;
  }
}
