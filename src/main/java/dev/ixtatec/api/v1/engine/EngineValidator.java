/*
 * Checks engine request and response messages against field rules and walks down into their nested
 * messages. validatorFor maps a message class to a new validator instance. Each validator's
 * assertValid applies that message's own length, pattern, list and required-field rules, then
 * hands every set child message to whatever validator the supplied ValidatorIndex returns for it.
 * The first failing rule throws ValidationException, so later fields of the same message are never
 * checked. Each instance holds its own compiled patterns, and the validators share no other state.
 */
package dev.ixtatec.api.v1.engine;

import com.google.re2j.Pattern;

import io.envoyproxy.pgv.MapValidation;
import io.envoyproxy.pgv.RepeatedValidation;
import io.envoyproxy.pgv.RequiredValidation;
import io.envoyproxy.pgv.StringValidation;
import io.envoyproxy.pgv.ValidationException;
import io.envoyproxy.pgv.ValidatorImpl;
import io.envoyproxy.pgv.ValidatorIndex;

/**
 * Holds one nested validator per engine message type, and the static method chooses among them.
 */
public class EngineValidator {

  /**
   * Compares the exact class with equals, so any class not listed here, a subclass included, gets
   * null rather than a validator, and callers must handle that null. Each call builds a fresh
   * instance: asking twice for Engine.Resource.class creates two ResourceValidator objects, each
   * compiling its own patterns.
   */
  public static ValidatorImpl validatorFor(Class clazz) {
    if (clazz.equals(Engine.PlanResourcesInput.class)) {
      return new PlanResourcesInputValidator();
    }
    if (clazz.equals(Engine.PlanResourcesAst.class)) {
      return new PlanResourcesAstValidator();
    }
    if (clazz.equals(Engine.PlanResourcesFilter.class)) {
      return new PlanResourcesFilterValidator();
    }
    if (clazz.equals(Engine.PlanResourcesOutput.class)) {
      return new PlanResourcesOutputValidator();
    }
    if (clazz.equals(Engine.CheckInput.class)) {
      return new CheckInputValidator();
    }
    if (clazz.equals(Engine.CheckOutput.class)) {
      return new CheckOutputValidator();
    }
    if (clazz.equals(Engine.OutputEntry.class)) {
      return new OutputEntryValidator();
    }
    if (clazz.equals(Engine.Resource.class)) {
      return new ResourceValidator();
    }
    if (clazz.equals(Engine.Principal.class)) {
      return new PrincipalValidator();
    }
    if (clazz.equals(Engine.AuxData.class)) {
      return new AuxDataValidator();
    }
    if (clazz.equals(Engine.Trace.class)) {
      return new TraceValidator();
    }
    if (clazz.equals(Engine.PlanResourcesInput.Resource.class)) {
      return new PlanResourcesInput_ResourceValidator();
    }
    if (clazz.equals(Engine.PlanResourcesAst.Node.class)) {
      return new PlanResourcesAst_NodeValidator();
    }
    if (clazz.equals(Engine.PlanResourcesAst.LogicalOperation.class)) {
      return new PlanResourcesAst_LogicalOperationValidator();
    }
    if (clazz.equals(Engine.PlanResourcesFilter.Expression.class)) {
      return new PlanResourcesFilter_ExpressionValidator();
    }
    if (clazz.equals(Engine.PlanResourcesFilter.Expression.Operand.class)) {
      return new PlanResourcesFilter_Expression_OperandValidator();
    }
    if (clazz.equals(Engine.CheckOutput.ActionEffect.class)) {
      return new CheckOutput_ActionEffectValidator();
    }
    if (clazz.equals(Engine.Trace.Component.class)) {
      return new Trace_ComponentValidator();
    }
    if (clazz.equals(Engine.Trace.Event.class)) {
      return new Trace_EventValidator();
    }
    if (clazz.equals(Engine.Trace.Component.Variable.class)) {
      return new Trace_Component_VariableValidator();
    }
    return null;
  }

  public static class PlanResourcesInputValidator implements ValidatorImpl<Engine.PlanResourcesInput> {

    @Override
    public void assertValid(Engine.PlanResourcesInput proto, ValidatorIndex index) throws ValidationException {
      // Optional children are checked only when present, so an unset principal, resource or aux
      // data passes here without error.
      if (proto.hasPrincipal()) {
        index.validatorFor(proto.getPrincipal()).assertValid(proto.getPrincipal());
      }
      if (proto.hasResource()) {
        index.validatorFor(proto.getResource()).assertValid(proto.getResource());
      }
      if (proto.hasAuxData()) {
        index.validatorFor(proto.getAuxData()).assertValid(proto.getAuxData());
      }
    }
  }

  public static class PlanResourcesAstValidator implements ValidatorImpl<Engine.PlanResourcesAst> {

    @Override
    public void assertValid(Engine.PlanResourcesAst proto, ValidatorIndex index) throws ValidationException {
      if (proto.hasFilterAst()) {
        index.validatorFor(proto.getFilterAst()).assertValid(proto.getFilterAst());
      }
    }
  }

  public static class PlanResourcesFilterValidator implements ValidatorImpl<Engine.PlanResourcesFilter> {

    @Override
    public void assertValid(Engine.PlanResourcesFilter proto, ValidatorIndex index) throws ValidationException {
      if (proto.hasCondition()) {
        index.validatorFor(proto.getCondition()).assertValid(proto.getCondition());
      }
    }
  }

  public static class PlanResourcesOutputValidator implements ValidatorImpl<Engine.PlanResourcesOutput> {

    @Override
    public void assertValid(Engine.PlanResourcesOutput proto, ValidatorIndex index) throws ValidationException {
      // The filter is validated before the error list, so a bad filter is reported ahead of any
      // bad error entry.
      if (proto.hasFilter()) {
        index.validatorFor(proto.getFilter()).assertValid(proto.getFilter());
      }
      // Each validation error entry goes through its own validator in list order, and an empty
      // list passes.
      RepeatedValidation.forEach(
          proto.getValidationErrorsList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  public static class CheckInputValidator implements ValidatorImpl<Engine.CheckInput> {

    @Override
    public void assertValid(Engine.CheckInput proto, ValidatorIndex index) throws ValidationException {
      // The else branch hands null to the required check, so a missing resource fails under the
      // resource field name before any nested rule runs. The set branch passes a non-null value
      // and so does not fail.
      if (proto.hasResource()) {
        RequiredValidation.required(".ixtatec.engine.v1.CheckInput.resource", proto.getResource());
      } else {
        RequiredValidation.required(".ixtatec.engine.v1.CheckInput.resource", null);
      }
      // The resource's own rules run only after its presence is settled, so a missing resource is
      // reported as missing rather than as a bad kind or id.
      if (proto.hasResource()) {
        index.validatorFor(proto.getResource()).assertValid(proto.getResource());
      }
      if (proto.hasPrincipal()) {
        RequiredValidation.required(".ixtatec.engine.v1.CheckInput.principal", proto.getPrincipal());
      } else {
        RequiredValidation.required(".ixtatec.engine.v1.CheckInput.principal", null);
      }
      if (proto.hasPrincipal()) {
        index.validatorFor(proto.getPrincipal()).assertValid(proto.getPrincipal());
      }
      // Duplicates are rejected before lengths are checked. Actions [view, view] fail on
      // uniqueness, [view, ""] fails on the empty second entry, and an empty list passes both
      // checks.
      RepeatedValidation.unique(".ixtatec.engine.v1.CheckInput.actions", proto.getActionsList());
      RepeatedValidation.forEach(
          proto.getActionsList(), (item)->{
            StringValidation.minLength(".ixtatec.engine.v1.CheckInput.actions", item, 1);
          });
      if (proto.hasAuxData()) {
        index.validatorFor(proto.getAuxData()).assertValid(proto.getAuxData());
      }
    }
  }

  public static class CheckOutputValidator implements ValidatorImpl<Engine.CheckOutput> {

    @Override
    public void assertValid(Engine.CheckOutput proto, ValidatorIndex index) throws ValidationException {
      // Map keys get an empty check, so only the action values are validated, each through the
      // index.
      MapValidation.validateParts(
          proto.getActionsMap().keySet(), (key)->{});
      MapValidation.validateParts(
          proto.getActionsMap().values(), (value)->{
            index.validatorFor(value).assertValid(value);
          });
      // Derived role names are iterated with no rule, so any strings pass.
      RepeatedValidation.forEach(
          proto.getEffectiveDerivedRolesList(), (item)->{});
      RepeatedValidation.forEach(
          proto.getValidationErrorsList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
      RepeatedValidation.forEach(
          proto.getOutputsList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  public static class OutputEntryValidator implements ValidatorImpl<Engine.OutputEntry> {

    @Override
    public void assertValid(Engine.OutputEntry proto, ValidatorIndex index) throws ValidationException {
      // A missing val passes, and a set one goes to whatever validator the index gives for its
      // type.
      if (proto.hasVal()) {
        index.validatorFor(proto.getVal()).assertValid(proto.getVal());
      }
    }
  }

  public static class ResourceValidator implements ValidatorImpl<Engine.Resource> {
    /**
     * Kind must start with a letter and continue with word characters, @, dot, hyphen or slash. It
     * may add colon-separated parts that each start with a letter, so album:photo passes while
     * 1album and album: fail.
     */
    Pattern KIND__PATTERN = Pattern.compile("^[[:alpha:]][[:word:]\\@\\.\\-/]*(\\:[[:alpha:]][[:word:]\\@\\.\\-/]*)*$");
    /**
     * Policy version allows only word characters and may be empty, so default and v2 pass while
     * 1.0 fails on the dot.
     */
    Pattern POLICY_VERSION__PATTERN = Pattern.compile("^[[:word:]]*$");
    /**
     * Scope may be empty. Otherwise it must begin with a letter or digit and continue with word
     * characters, hyphens and dots, so acme.hr passes and .acme fails.
     */
    Pattern SCOPE__PATTERN = Pattern.compile("^([[:alnum:]][[:word:]\\-]*(\\.[[:word:]\\-]*)*)*$");

    @Override
    public void assertValid(Engine.Resource proto, ValidatorIndex index) throws ValidationException {
      StringValidation.minLength(".ixtatec.engine.v1.Resource.kind", proto.getKind(), 1);
      // Two checks share this line. Kind is matched against its pattern only after the length
      // check, so an empty kind fails on length first; policy version is matched next.
      StringValidation.pattern(".ixtatec.engine.v1.Resource.kind", proto.getKind(), KIND__PATTERN); StringValidation.pattern(".ixtatec.engine.v1.Resource.policy_version", proto.getPolicyVersion(), POLICY_VERSION__PATTERN);
      // The id only needs one character, and no pattern applies to it.
      StringValidation.minLength(".ixtatec.engine.v1.Resource.id", proto.getId(), 1);
      // Attribute keys carry no rule. Each attribute value is passed to whatever validator the
      // index supplies for its type.
      MapValidation.validateParts(
          proto.getAttrMap().keySet(), (key)->{});
      MapValidation.validateParts(
          proto.getAttrMap().values(), (value)->{
            index.validatorFor(value).assertValid(value);
          });
      StringValidation.pattern(".ixtatec.engine.v1.Resource.scope", proto.getScope(), SCOPE__PATTERN);
    }
  }

  public static class PrincipalValidator implements ValidatorImpl<Engine.Principal> {
    Pattern POLICY_VERSION__PATTERN = Pattern.compile("^[[:word:]]*$");
    /**
     * A role needs at least one letter, digit, underscore, hyphen or dot, and nothing else, so
     * org-admin passes and an entry with a space fails.
     */
    Pattern ROLES__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");
    Pattern SCOPE__PATTERN = Pattern.compile("^([[:alnum:]][[:word:]\\-]*(\\.[[:word:]\\-]*)*)*$");

    @Override
    public void assertValid(Engine.Principal proto, ValidatorIndex index) throws ValidationException {
      StringValidation.minLength(".ixtatec.engine.v1.Principal.id", proto.getId(), 1);
      StringValidation.pattern(".ixtatec.engine.v1.Principal.policy_version", proto.getPolicyVersion(), POLICY_VERSION__PATTERN);
      // The role checks run in this order: at least one role, no duplicates, then each role
      // against the pattern. So [] fails on count and [user, user] fails on uniqueness.
      RepeatedValidation.minItems(".ixtatec.engine.v1.Principal.roles", proto.getRolesList(), 1);
      RepeatedValidation.unique(".ixtatec.engine.v1.Principal.roles", proto.getRolesList());
      RepeatedValidation.forEach(
          proto.getRolesList(), (item)->{
            StringValidation.pattern(".ixtatec.engine.v1.Principal.roles", item, ROLES__PATTERN);
          });
      MapValidation.validateParts(
          proto.getAttrMap().keySet(), (key)->{});
      MapValidation.validateParts(
          proto.getAttrMap().values(), (value)->{
            index.validatorFor(value).assertValid(value);
          });
      StringValidation.pattern(".ixtatec.engine.v1.Principal.scope", proto.getScope(), SCOPE__PATTERN);
    }
  }

  public static class AuxDataValidator implements ValidatorImpl<Engine.AuxData> {

    @Override
    public void assertValid(Engine.AuxData proto, ValidatorIndex index) throws ValidationException {
      // Only the JWT map values are descended into, and keys carry no rule.
      MapValidation.validateParts(
          proto.getJwtMap().keySet(), (key)->{});
      MapValidation.validateParts(
          proto.getJwtMap().values(), (value)->{
            index.validatorFor(value).assertValid(value);
          });
    }
  }

  public static class TraceValidator implements ValidatorImpl<Engine.Trace> {

    @Override
    public void assertValid(Engine.Trace proto, ValidatorIndex index) throws ValidationException {
      // Components are checked in list order, then the event if it is set.
      RepeatedValidation.forEach(
          proto.getComponentsList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
      if (proto.hasEvent()) {
        index.validatorFor(proto.getEvent()).assertValid(proto.getEvent());
      }
    }
  }

  public static class PlanResourcesInput_ResourceValidator implements ValidatorImpl<Engine.PlanResourcesInput.Resource> {
    /**
     * Same kind, version and scope patterns as the resource validator, compiled again for this
     * instance.
     */
    Pattern KIND__PATTERN = Pattern.compile("^[[:alpha:]][[:word:]\\@\\.\\-/]*(\\:[[:alpha:]][[:word:]\\@\\.\\-/]*)*$");
    Pattern POLICY_VERSION__PATTERN = Pattern.compile("^[[:word:]]*$");
    Pattern SCOPE__PATTERN = Pattern.compile("^([[:alnum:]][[:word:]\\-]*(\\.[[:word:]\\-]*)*)*$");

    @Override
    public void assertValid(Engine.PlanResourcesInput.Resource proto, ValidatorIndex index) throws ValidationException {
      // Unlike the resource validator, this one has no id rule and checks attributes before policy
      // version and scope. When both an attribute value and the scope are bad, the attribute error
      // is the one thrown.
      StringValidation.minLength(".ixtatec.engine.v1.PlanResourcesInput.Resource.kind", proto.getKind(), 1);
      StringValidation.pattern(".ixtatec.engine.v1.PlanResourcesInput.Resource.kind", proto.getKind(), KIND__PATTERN);
      MapValidation.validateParts(
          proto.getAttrMap().keySet(), (key)->{});
      MapValidation.validateParts(
          proto.getAttrMap().values(), (value)->{
            index.validatorFor(value).assertValid(value);
          });
      StringValidation.pattern(".ixtatec.engine.v1.PlanResourcesInput.Resource.policy_version", proto.getPolicyVersion(), POLICY_VERSION__PATTERN);
      StringValidation.pattern(".ixtatec.engine.v1.PlanResourcesInput.Resource.scope", proto.getScope(), SCOPE__PATTERN);
    }
  }

  public static class PlanResourcesAst_NodeValidator implements ValidatorImpl<Engine.PlanResourcesAst.Node> {

    @Override
    public void assertValid(Engine.PlanResourcesAst.Node proto, ValidatorIndex index) throws ValidationException {
      // Only the oneof branch that is set is validated. A node with neither case set falls to
      // default and passes.
      switch (proto.getNodeCase()) {
        case LOGICAL_OPERATION:
          if (proto.hasLogicalOperation()) {
            index.validatorFor(proto.getLogicalOperation()).assertValid(proto.getLogicalOperation());
          }
          break;
        case EXPRESSION:
          if (proto.hasExpression()) {
            index.validatorFor(proto.getExpression()).assertValid(proto.getExpression());
          }
          break;
        default:
          break;
      }
    }
  }

  public static class PlanResourcesAst_LogicalOperationValidator implements ValidatorImpl<Engine.PlanResourcesAst.LogicalOperation> {

    @Override
    public void assertValid(Engine.PlanResourcesAst.LogicalOperation proto, ValidatorIndex index) throws ValidationException {
      // Child nodes recurse back through the index into the node validator, so validation descends
      // the whole tree and its depth follows the tree's nesting.
      RepeatedValidation.forEach(
          proto.getNodesList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  public static class PlanResourcesFilter_ExpressionValidator implements ValidatorImpl<Engine.PlanResourcesFilter.Expression> {

    @Override
    public void assertValid(Engine.PlanResourcesFilter.Expression proto, ValidatorIndex index) throws ValidationException {
      // Operands are checked in order, and a nested expression inside one returns to this
      // validator through the operand validator.
      RepeatedValidation.forEach(
          proto.getOperandsList(), (item)->{
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  public static class PlanResourcesFilter_Expression_OperandValidator implements ValidatorImpl<Engine.PlanResourcesFilter.Expression.Operand> {

    @Override
    public void assertValid(Engine.PlanResourcesFilter.Expression.Operand proto, ValidatorIndex index) throws ValidationException {
      // A value operand goes to the index's validator for that value type and an expression
      // operand recurses. An operand with neither set passes.
      switch (proto.getNodeCase()) {
        case VALUE:
          if (proto.hasValue()) {
            index.validatorFor(proto.getValue()).assertValid(proto.getValue());
          }
          break;
        case EXPRESSION:
          if (proto.hasExpression()) {
            index.validatorFor(proto.getExpression()).assertValid(proto.getExpression());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Has no rules, so every action effect is accepted.
   */
  public static class CheckOutput_ActionEffectValidator implements ValidatorImpl<Engine.CheckOutput.ActionEffect> {

    @Override
    public void assertValid(Engine.CheckOutput.ActionEffect proto, ValidatorIndex index) throws ValidationException {
    }
  }

  public static class Trace_ComponentValidator implements ValidatorImpl<Engine.Trace.Component> {

    @Override
    public void assertValid(Engine.Trace.Component proto, ValidatorIndex index) throws ValidationException {
      // Only the variable detail is descended into. Any other detail case, or none, passes without
      // checks.
      switch (proto.getDetailsCase()) {
        case VARIABLE:
          if (proto.hasVariable()) {
            index.validatorFor(proto.getVariable()).assertValid(proto.getVariable());
          }
          break;
        default:
          break;
      }
    }
  }

  public static class Trace_EventValidator implements ValidatorImpl<Engine.Trace.Event> {

    @Override
    public void assertValid(Engine.Trace.Event proto, ValidatorIndex index) throws ValidationException {
      // The event's result is checked only when it is set.
      if (proto.hasResult()) {
        index.validatorFor(proto.getResult()).assertValid(proto.getResult());
      }
    }
  }

  /**
   * Has no rules, so any variable passes, even though the component validator still calls it for
   * variable details.
   */
  public static class Trace_Component_VariableValidator implements ValidatorImpl<Engine.Trace.Component.Variable> {

    @Override
    public void assertValid(Engine.Trace.Component.Variable proto, ValidatorIndex index) throws ValidationException {
    }
  }

}
