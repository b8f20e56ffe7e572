/*
 * Checks policy, derived-role, exported-variable and test messages against field rules before they
 * are used. The rules are a fixed API version string, required oneof choices, string lengths,
 * regular-expression shapes, list and map sizes, uniqueness and allowed enum values. validatorFor
 * maps a message class to a new validator for that class. Each validator's assertValid runs its
 * checks in order and stops at the first one that throws ValidationException. Nested messages,
 * list items and map values are not checked inline but handed back to the ValidatorIndex, so
 * validating a Policy walks down through rules, conditions and matches. Validators hold only
 * compiled patterns and allowed-value arrays, which nothing here reassigns.
 */
package dev.ixtatec.api.v1.policy;

import com.google.re2j.Pattern;

import dev.ixtatec.api.v1.effect.EffectOuterClass;

import io.envoyproxy.pgv.CollectiveValidation;
import io.envoyproxy.pgv.ConstantValidation;
import io.envoyproxy.pgv.MapValidation;
import io.envoyproxy.pgv.RepeatedValidation;
import io.envoyproxy.pgv.RequiredValidation;
import io.envoyproxy.pgv.StringValidation;
import io.envoyproxy.pgv.ValidationException;
import io.envoyproxy.pgv.ValidatorImpl;
import io.envoyproxy.pgv.ValidatorIndex;

/**
 * Holds one nested validator class per message type plus the lookup that picks among them; the
 * outer class keeps no state of its own.
 */
public class PolicyOuterClassValidator {
  /**
   * Picks a validator by exact Class equality, tested one branch after another, and builds a fresh
   * instance on each call, so callers never share compiled patterns. Nested types such as
   * PrincipalRule.Action or TestResults.OutputFailure.MissingValue have their own branches. A
   * subclass or any class not listed falls through to null, which the caller has to handle.
   */
  public static ValidatorImpl validatorFor(Class clazz) {

    if (clazz.equals(PolicyOuterClass.Policy.class)) {
      return new PolicyValidator();
    } else if (clazz.equals(PolicyOuterClass.Metadata.class)) {
      return new MetadataValidator();
    } else if (clazz.equals(PolicyOuterClass.ResourcePolicy.class)) {
      return new ResourcePolicyValidator();
    } else if (clazz.equals(PolicyOuterClass.ResourceRule.class)) {
      return new ResourceRuleValidator();
    } else if (clazz.equals(PolicyOuterClass.PrincipalPolicy.class)) {
      return new PrincipalPolicyValidator();
    } else if (clazz.equals(PolicyOuterClass.PrincipalRule.class)) {
      return new PrincipalRuleValidator();
    } else if (clazz.equals(PolicyOuterClass.DerivedRoles.class)) {
      return new DerivedRolesValidator();
    } else if (clazz.equals(PolicyOuterClass.RoleDef.class)) {
      return new RoleDefValidator();
    } else if (clazz.equals(PolicyOuterClass.ExportVariables.class)) {
      return new ExportVariablesValidator();
    } else if (clazz.equals(PolicyOuterClass.Variables.class)) {
      return new VariablesValidator();
    } else if (clazz.equals(PolicyOuterClass.Condition.class)) {
      return new ConditionValidator();
    } else if (clazz.equals(PolicyOuterClass.Match.class)) {
      return new MatchValidator();
    } else if (clazz.equals(PolicyOuterClass.Output.class)) {
      return new OutputValidator();
    } else if (clazz.equals(PolicyOuterClass.Schemas.class)) {
      return new SchemasValidator();
    } else if (clazz.equals(PolicyOuterClass.TestFixture.class)) {
      return new TestFixtureValidator();
    } else if (clazz.equals(PolicyOuterClass.TestOptions.class)) {
      return new TestOptionsValidator();
    } else if (clazz.equals(PolicyOuterClass.TestSuite.class)) {
      return new TestSuiteValidator();
    } else if (clazz.equals(PolicyOuterClass.TestTable.class)) {
      return new TestTableValidator();
    } else if (clazz.equals(PolicyOuterClass.Test.class)) {
      return new TestValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.class)) {
      return new TestResultsValidator();
    } else if (clazz.equals(PolicyOuterClass.PrincipalRule.Action.class)) {
      return new PrincipalRule_ActionValidator();
    } else if (clazz.equals(PolicyOuterClass.Match.ExprList.class)) {
      return new Match_ExprListValidator();
    } else if (clazz.equals(PolicyOuterClass.Schemas.IgnoreWhen.class)) {
      return new Schemas_IgnoreWhenValidator();
    } else if (clazz.equals(PolicyOuterClass.Schemas.Schema.class)) {
      return new Schemas_SchemaValidator();
    } else if (clazz.equals(PolicyOuterClass.TestFixture.Principals.class)) {
      return new TestFixture_PrincipalsValidator();
    } else if (clazz.equals(PolicyOuterClass.TestFixture.Resources.class)) {
      return new TestFixture_ResourcesValidator();
    } else if (clazz.equals(PolicyOuterClass.TestFixture.AuxData.class)) {
      return new TestFixture_AuxDataValidator();
    } else if (clazz.equals(PolicyOuterClass.TestTable.Input.class)) {
      return new TestTable_InputValidator();
    } else if (clazz.equals(PolicyOuterClass.TestTable.OutputExpectations.class)) {
      return new TestTable_OutputExpectationsValidator();
    } else if (clazz.equals(PolicyOuterClass.TestTable.Expectation.class)) {
      return new TestTable_ExpectationValidator();
    } else if (clazz.equals(PolicyOuterClass.Test.TestName.class)) {
      return new Test_TestNameValidator();
    } else if (clazz.equals(PolicyOuterClass.Test.OutputEntries.class)) {
      return new Test_OutputEntriesValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Tally.class)) {
      return new TestResults_TallyValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Summary.class)) {
      return new TestResults_SummaryValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Suite.class)) {
      return new TestResults_SuiteValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.TestCase.class)) {
      return new TestResults_TestCaseValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Principal.class)) {
      return new TestResults_PrincipalValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Resource.class)) {
      return new TestResults_ResourceValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Action.class)) {
      return new TestResults_ActionValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Details.class)) {
      return new TestResults_DetailsValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.OutputFailure.class)) {
      return new TestResults_OutputFailureValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.Failure.class)) {
      return new TestResults_FailureValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.OutputFailure.MismatchedValue.class)) {
      return new TestResults_OutputFailure_MismatchedValueValidator();
    } else if (clazz.equals(PolicyOuterClass.TestResults.OutputFailure.MissingValue.class)) {
      return new TestResults_OutputFailure_MissingValueValidator();
    } else {
      return null;
    }
  }

  /**
   * Checks a Policy from the top down: the version string, then optional metadata, then exactly
   * one of the four policy kinds.
   */
  public static class PolicyValidator implements ValidatorImpl<PolicyOuterClass.Policy> {
    public void assertValid(PolicyOuterClass.Policy proto, ValidatorIndex index)
        throws ValidationException {

      // The api_version must equal this exact string. An empty or differently cased value fails
      // here, before any other field is looked at.
      ConstantValidation.constant(
          ".ixtatec.policy.v1.Policy.api_version", proto.getApiVersion(), "api.ixtatec.dev/v1");
      // Metadata is optional, so only a present one is handed to its validator.
      if (proto.hasMetadata()) {
        index.validatorFor(proto.getMetadata()).assertValid(proto.getMetadata());
      }
      // The switch runs on the oneof case, so only the body that is actually set gets validated.
      // For example, a policy carrying a DerivedRoles body never reaches the resource-policy
      // checks.
      switch (proto.getPolicyTypeCase()) {
        case RESOURCE_POLICY:
          if (proto.hasResourcePolicy()) {
            index.validatorFor(proto.getResourcePolicy()).assertValid(proto.getResourcePolicy());
          }
          break;
        case PRINCIPAL_POLICY:
          if (proto.hasPrincipalPolicy()) {
            index.validatorFor(proto.getPrincipalPolicy()).assertValid(proto.getPrincipalPolicy());
          }
          break;
        case DERIVED_ROLES:
          if (proto.hasDerivedRoles()) {
            index.validatorFor(proto.getDerivedRoles()).assertValid(proto.getDerivedRoles());
          }
          break;
        case EXPORT_VARIABLES:
          if (proto.hasExportVariables()) {
            index
                .validatorFor(proto.getExportVariables())
                .assertValid(proto.getExportVariables());
          }
          break;
        default:
          // No policy kind set: required is given null, so it throws and a Policy without a body
          // is rejected.
          RequiredValidation.required(".ixtatec.policy.v1.Policy.policy_type", null);
          break;
      }
    }
  }

  /**
   * Metadata has a single checked part, the hash, and it is checked only when present.
   */
  public static class MetadataValidator implements ValidatorImpl<PolicyOuterClass.Metadata> {
    public void assertValid(PolicyOuterClass.Metadata proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasHash()) {
        index.validatorFor(proto.getHash()).assertValid(proto.getHash());
      }
    }
  }

  /**
   * Checks a resource policy: resource name and version shape, imported derived-role names, every
   * rule, the scope, then the optional schemas and variables blocks.
   */
  public static class ResourcePolicyValidator
      implements ValidatorImpl<PolicyOuterClass.ResourcePolicy> {
    /**
     * A resource name starts with a letter, followed by letters, digits, underscore, @, dot,
     * hyphen or slash, with optional colon-separated parts of the same form. For example,
     * album:photo and app/doc pass. 1album fails on its first character, and album: fails because
     * a colon must be followed by a letter.
     */
    Pattern RESOURCE__PATTERN =
        Pattern.compile("^[[:alpha:]][[:word:]\\@\\.\\-/]*(\\:[[:alpha:]][[:word:]\\@\\.\\-/]*)*$");
    /**
     * A version is one or more word characters only. default and v20 pass, an empty string fails
     * because of the plus, and v1.0 fails on the dot.
     */
    Pattern VERSION__PATTERN = Pattern.compile("^[[:word:]]+$");
    /**
     * Import names allow word characters, hyphen and dot, at least one of them.
     */
    Pattern IMPORT_DERIVED_ROLES__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");
    /**
     * A scope is made of dot-separated segments, the first starting with a letter or digit. The
     * outer star lets the empty string match, so an unset scope passes. acme.hr passes, and .acme
     * fails because a dot cannot come first.
     */
    Pattern SCOPE__PATTERN = Pattern.compile("^([[:alnum:]][[:word:]\\-]*(\\.[[:word:]\\-]*)*)*$");

    public void assertValid(PolicyOuterClass.ResourcePolicy proto, ValidatorIndex index)
        throws ValidationException {

      // Length is checked before the pattern, so an empty resource is reported as too short rather
      // than as a pattern mismatch.
      StringValidation.minLength(
          ".ixtatec.policy.v1.ResourcePolicy.resource", proto.getResource(), 1);
      // Reached only once the resource is non-empty; the colon and slash rules of
      // RESOURCE__PATTERN apply here.
      StringValidation.pattern(
          ".ixtatec.policy.v1.ResourcePolicy.resource", proto.getResource(), RESOURCE__PATTERN);
      StringValidation.pattern(
          ".ixtatec.policy.v1.ResourcePolicy.version", proto.getVersion(), VERSION__PATTERN);
      // Duplicates are rejected first, then each entry is matched on its own. A list such as
      // [common, common] fails at uniqueness even though each entry fits the pattern, and an empty
      // list passes both steps.
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.ResourcePolicy.import_derived_roles",
          proto.getImportDerivedRolesList());
      RepeatedValidation.forEach(
          proto.getImportDerivedRolesList(),
          item ->
              StringValidation.pattern(
                  ".ixtatec.policy.v1.ResourcePolicy.import_derived_roles",
                  item,
                  IMPORT_DERIVED_ROLES__PATTERN));
      // Rules have no minimum count. Each one goes to the validator the index returns for it, and
      // the first failing rule ends the whole check.
      RepeatedValidation.forEach(
          proto.getRulesList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      // Checked after all rules, so a bad rule is reported ahead of a bad scope.
      StringValidation.pattern(
          ".ixtatec.policy.v1.ResourcePolicy.scope", proto.getScope(), SCOPE__PATTERN);
      // Schemas and variables are optional sub-messages; absent ones are skipped without error.
      if (proto.hasSchemas()) {
        index.validatorFor(proto.getSchemas()).assertValid(proto.getSchemas());
      }
      if (proto.hasVariables()) {
        index.validatorFor(proto.getVariables()).assertValid(proto.getVariables());
      }
    }
  }

  /**
   * Checks one resource rule. It needs at least one distinct, non-empty action and distinct role
   * and derived-role names of the allowed shape. It may have a condition and output, must use an
   * allowed effect, and its name is optional.
   */
  public static class ResourceRuleValidator
      implements ValidatorImpl<PolicyOuterClass.ResourceRule> {
    /**
     * Derived-role references are word characters, hyphen and dot, with no wildcard.
     */
    Pattern DERIVED_ROLES__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");
    /**
     * A role is either a name made of word characters, hyphen and dot, or a lone star. admin and *
     * pass; *admin and an empty entry fail.
     */
    Pattern ROLES__PATTERN = Pattern.compile("^([[:word:]\\-\\.]+|\\*)$");
    /**
     * Only EFFECT_ALLOW and EFFECT_DENY are accepted. Any other number, including 0, fails the
     * membership check.
     */
    private final EffectOuterClass.Effect[] EFFECT__IN = {
      EffectOuterClass.Effect.EFFECT_ALLOW, EffectOuterClass.Effect.EFFECT_DENY
    };
    /**
     * For rule names, the outer star makes an empty name valid, so naming a rule is optional.
     * rule-1 and a@b pass, and 1rule fails because the name must start with a letter.
     */
    Pattern NAME__PATTERN = Pattern.compile("^([[:alpha:]][[:word:]\\@\\.\\-]*)*$");

    public void assertValid(PolicyOuterClass.ResourceRule proto, ValidatorIndex index)
        throws ValidationException {

      // At least one action is required. The checks run as count, then uniqueness, then per-item
      // length, so [] fails on count and [read, read] fails on uniqueness.
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.ResourceRule.actions", proto.getActionsList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.ResourceRule.actions", proto.getActionsList());
      // Each action string must be non-empty; its shape is not restricted, so a wildcard action
      // passes.
      RepeatedValidation.forEach(
          proto.getActionsList(),
          item -> StringValidation.minLength(".ixtatec.policy.v1.ResourceRule.actions", item, 1));
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.ResourceRule.derived_roles", proto.getDerivedRolesList());
      // Derived-role entries are checked for shape only after the whole list has passed
      // uniqueness; an empty list passes.
      RepeatedValidation.forEach(
          proto.getDerivedRolesList(),
          item ->
              StringValidation.pattern(
                  ".ixtatec.policy.v1.ResourceRule.derived_roles", item, DERIVED_ROLES__PATTERN));
      // The roles list may be empty; only duplicates and entries of the wrong shape fail.
      RepeatedValidation.unique(".ixtatec.policy.v1.ResourceRule.roles", proto.getRolesList());
      RepeatedValidation.forEach(
          proto.getRolesList(),
          item -> StringValidation.pattern(".ixtatec.policy.v1.ResourceRule.roles", item, ROLES__PATTERN));
      // The condition is checked before the effect and name, so a rule with errors in several
      // places reports the condition first.
      if (proto.hasCondition()) {
        index.validatorFor(proto.getCondition()).assertValid(proto.getCondition());
      }
      CollectiveValidation.in(".ixtatec.policy.v1.ResourceRule.effect", proto.getEffect(), EFFECT__IN);
      // Uses NAME__PATTERN, so an unset name passes but a name starting with a digit fails.
      StringValidation.pattern(
          ".ixtatec.policy.v1.ResourceRule.name", proto.getName(), NAME__PATTERN);
      // Output is optional and checked last.
      if (proto.hasOutput()) {
        index.validatorFor(proto.getOutput()).assertValid(proto.getOutput());
      }
    }
  }

  /**
   * Checks a principal policy much like a resource policy: principal name shape, version, every
   * rule, scope and optional variables. It has no imports or schemas.
   */
  public static class PrincipalPolicyValidator
      implements ValidatorImpl<PolicyOuterClass.PrincipalPolicy> {
    /**
     * Same shape as the resource pattern but without the slash. svc-a:reader passes; team/a fails
     * here, though it would pass as a resource name.
     */
    Pattern PRINCIPAL__PATTERN =
        Pattern.compile(
            "^[[:alpha:]][[:word:]\\@\\.\\-]*(\\:[[:alpha:]][[:word:]\\@\\.\\-]*)*$");
    Pattern VERSION__PATTERN = Pattern.compile("^[[:word:]]+$");
    Pattern SCOPE__PATTERN = Pattern.compile("^([[:alnum:]][[:word:]\\-]*(\\.[[:word:]\\-]*)*)*$");

    public void assertValid(PolicyOuterClass.PrincipalPolicy proto, ValidatorIndex index)
        throws ValidationException {

      // An empty principal is caught by the length check before the pattern is tried.
      StringValidation.minLength(
          ".ixtatec.policy.v1.PrincipalPolicy.principal", proto.getPrincipal(), 1);
      StringValidation.pattern(
          ".ixtatec.policy.v1.PrincipalPolicy.principal", proto.getPrincipal(), PRINCIPAL__PATTERN);
      StringValidation.pattern(
          ".ixtatec.policy.v1.PrincipalPolicy.version", proto.getVersion(), VERSION__PATTERN);
      // No minimum number of rules; each rule goes to the validator the index returns for it.
      RepeatedValidation.forEach(
          proto.getRulesList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      // Same scope rule as for resource policies, so an empty scope passes.
      StringValidation.pattern(
          ".ixtatec.policy.v1.PrincipalPolicy.scope", proto.getScope(), SCOPE__PATTERN);
      if (proto.hasVariables()) {
        index.validatorFor(proto.getVariables()).assertValid(proto.getVariables());
      }
    }
  }

  /**
   * A principal rule needs a non-empty resource and at least one action entry; each action is a
   * message with its own validator.
   */
  public static class PrincipalRuleValidator implements ValidatorImpl<PolicyOuterClass.PrincipalRule> {

    public void assertValid(PolicyOuterClass.PrincipalRule proto, ValidatorIndex index)
        throws ValidationException {

      // Only length is checked for the resource, so any non-empty string, including *, passes.
      StringValidation.minLength(".ixtatec.policy.v1.PrincipalRule.resource", proto.getResource(), 1);
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.PrincipalRule.actions", proto.getActionsList(), 1);
      // Action entries are not checked for uniqueness here, unlike the string action lists in
      // ResourceRule.
      RepeatedValidation.forEach(
          proto.getActionsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * A derived-roles set needs a name of the allowed shape and at least one role definition, each
   * checked in turn. Variables are optional.
   */
  public static class DerivedRolesValidator implements ValidatorImpl<PolicyOuterClass.DerivedRoles> {
    Pattern NAME__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");

    public void assertValid(PolicyOuterClass.DerivedRoles proto, ValidatorIndex index)
        throws ValidationException {

      // minLength and the plus in NAME__PATTERN both reject an empty name. The length check runs
      // first, so it is the one reported.
      StringValidation.minLength(".ixtatec.policy.v1.DerivedRoles.name", proto.getName(), 1);
      StringValidation.pattern(".ixtatec.policy.v1.DerivedRoles.name", proto.getName(), NAME__PATTERN);
      // An empty definitions list fails here, before any definition is inspected.
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.DerivedRoles.definitions", proto.getDefinitionsList(), 1);
      RepeatedValidation.forEach(
          proto.getDefinitionsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      if (proto.hasVariables()) {
        index.validatorFor(proto.getVariables()).assertValid(proto.getVariables());
      }
    }
  }

  /**
   * A role definition needs a well-formed name and at least one distinct parent role; the
   * condition is optional.
   */
  public static class RoleDefValidator implements ValidatorImpl<PolicyOuterClass.RoleDef> {
    Pattern NAME__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");
    Pattern PARENT_ROLES__PATTERN = Pattern.compile("^([[:word:]\\-\\.]+|\\*)$");

    public void assertValid(PolicyOuterClass.RoleDef proto, ValidatorIndex index)
        throws ValidationException {

      // No separate length check: the plus in the pattern already rejects an empty name.
      StringValidation.pattern(".ixtatec.policy.v1.RoleDef.name", proto.getName(), NAME__PATTERN);
      // Parent roles are checked in the same order and with the same role shape as ResourceRule
      // roles. * is a valid parent, while [] fails on count and [user, user] fails on uniqueness.
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.RoleDef.parent_roles", proto.getParentRolesList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.RoleDef.parent_roles", proto.getParentRolesList());
      RepeatedValidation.forEach(
          proto.getParentRolesList(),
          item ->
              StringValidation.pattern(
                  ".ixtatec.policy.v1.RoleDef.parent_roles", item, PARENT_ROLES__PATTERN));
      if (proto.hasCondition()) {
        index.validatorFor(proto.getCondition()).assertValid(proto.getCondition());
      }
    }
  }

  /**
   * Only the name of an exported variables block is checked, using the same shape as derived-role
   * names.
   */
  public static class ExportVariablesValidator
      implements ValidatorImpl<PolicyOuterClass.ExportVariables> {
    Pattern NAME__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");

    public void assertValid(PolicyOuterClass.ExportVariables proto, ValidatorIndex index)
        throws ValidationException {

      // The length check reports an empty name before the pattern is tried.
      StringValidation.minLength(".ixtatec.policy.v1.ExportVariables.name", proto.getName(), 1);
      StringValidation.pattern(
          ".ixtatec.policy.v1.ExportVariables.name", proto.getName(), NAME__PATTERN);
    }
  }

  /**
   * Checks only the import list: names must be distinct and made of word characters, hyphen and
   * dot. An empty list passes.
   */
  public static class VariablesValidator implements ValidatorImpl<PolicyOuterClass.Variables> {
    Pattern IMPORT__PATTERN = Pattern.compile("^[[:word:]\\-\\.]+$");

    public void assertValid(PolicyOuterClass.Variables proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.unique(".ixtatec.policy.v1.Variables.import", proto.getImportList());
      RepeatedValidation.forEach(
          proto.getImportList(),
          item -> StringValidation.pattern(".ixtatec.policy.v1.Variables.import", item, IMPORT__PATTERN));
    }
  }

  /**
   * A condition must pick one form: a Match tree, which is validated recursively, or a script.
   */
  public static class ConditionValidator implements ValidatorImpl<PolicyOuterClass.Condition> {

    public void assertValid(PolicyOuterClass.Condition proto, ValidatorIndex index)
        throws ValidationException {

      switch (proto.getConditionCase()) {
        case MATCH:
          if (proto.hasMatch()) {
            index.validatorFor(proto.getMatch()).assertValid(proto.getMatch());
          }
          break;
        // Script text gets no length or shape check.
        case SCRIPT:
          break;
        // Neither form set: required(null) throws, so an empty Condition is invalid.
        default:
          RequiredValidation.required(".ixtatec.policy.v1.Condition.condition", null);
          break;
      }
    }
  }

  /**
   * A match node is either a single expression or an all, any or none group. Group lists go to
   * their validator, which hands each entry back to the index, so nesting is followed as deep as
   * it goes.
   */
  public static class MatchValidator implements ValidatorImpl<PolicyOuterClass.Match> {

    public void assertValid(PolicyOuterClass.Match proto, ValidatorIndex index)
        throws ValidationException {

      switch (proto.getOpCase()) {
        case ALL:
          if (proto.hasAll()) {
            index.validatorFor(proto.getAll()).assertValid(proto.getAll());
          }
          break;
        case ANY:
          if (proto.hasAny()) {
            index.validatorFor(proto.getAny()).assertValid(proto.getAny());
          }
          break;
        case NONE:
          if (proto.hasNone()) {
            index.validatorFor(proto.getNone()).assertValid(proto.getNone());
          }
          break;
        // An expression leaf has no checks; its text is not parsed here.
        case EXPR:
          break;
        // No operator set: always rejected.
        default:
          RequiredValidation.required(".ixtatec.policy.v1.Match.op", null);
          break;
      }
    }
  }

  /**
   * Has no rules, so every Output passes.
   */
  public static class OutputValidator implements ValidatorImpl<PolicyOuterClass.Output> {

    public void assertValid(PolicyOuterClass.Output proto, ValidatorIndex index)
        throws ValidationException {
    }
  }

  /**
   * Both schema references are optional; each present one goes to the validator the index returns
   * for it.
   */
  public static class SchemasValidator implements ValidatorImpl<PolicyOuterClass.Schemas> {

    public void assertValid(PolicyOuterClass.Schemas proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasPrincipalSchema()) {
        index.validatorFor(proto.getPrincipalSchema()).assertValid(proto.getPrincipalSchema());
      }
      if (proto.hasResourceSchema()) {
        index.validatorFor(proto.getResourceSchema()).assertValid(proto.getResourceSchema());
      }
    }
  }

  /**
   * No rules: every TestFixture passes.
   */
  public static class TestFixtureValidator implements ValidatorImpl<PolicyOuterClass.TestFixture> {

    public void assertValid(PolicyOuterClass.TestFixture proto, ValidatorIndex index)
        throws ValidationException {
    }
  }

  /**
   * Only the optional now value is checked, and only through the index; the options have no rules
   * of their own.
   */
  public static class TestOptionsValidator implements ValidatorImpl<PolicyOuterClass.TestOptions> {

    public void assertValid(PolicyOuterClass.TestOptions proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasNow()) {
        index.validatorFor(proto.getNow()).assertValid(proto.getNow());
      }
    }
  }

  /**
   * A suite needs a non-empty name and at least one test. The principals, resources and aux data
   * maps are then checked value by value, and the options if set.
   */
  public static class TestSuiteValidator implements ValidatorImpl<PolicyOuterClass.TestSuite> {

    public void assertValid(PolicyOuterClass.TestSuite proto, ValidatorIndex index)
        throws ValidationException {

      // The name is checked first, so an unnamed suite is reported even when its test list is also
      // empty.
      StringValidation.minLength(".ixtatec.policy.v1.TestSuite.name", proto.getName(), 1);
      RepeatedValidation.minItems(".ixtatec.policy.v1.TestSuite.tests", proto.getTestsList(), 1);
      RepeatedValidation.forEach(
          proto.getTestsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
			// Keys get a no-op check, so any key, including an empty one, is accepted; only the
			// map values go on to their validator.
			MapValidation.validateParts(proto.getPrincipalsMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getPrincipalsMap().values(), value -> index.validatorFor(value).assertValid(value));
			MapValidation.validateParts(proto.getResourcesMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getResourcesMap().values(), value -> index.validatorFor(value).assertValid(value));
			MapValidation.validateParts(proto.getAuxDataMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getAuxDataMap().values(), value -> index.validatorFor(value).assertValid(value));
      if (proto.hasOptions()) {
        index.validatorFor(proto.getOptions()).assertValid(proto.getOptions());
      }
    }
  }

  /**
   * A table needs a name, a present input, at least one expectation, and optionally options.
   */
  public static class TestTableValidator implements ValidatorImpl<PolicyOuterClass.TestTable> {

    public void assertValid(PolicyOuterClass.TestTable proto, ValidatorIndex index)
        throws ValidationException {

      StringValidation.minLength(".ixtatec.policy.v1.TestTable.name", proto.getName(), 1);
      // Presence is checked in two steps. With input present, required gets a non-null value and
      // passes; without it, required gets null and throws.
      if (proto.hasInput()) {
        RequiredValidation.required(".ixtatec.policy.v1.TestTable.input", proto.getInput());
      } else {
        RequiredValidation.required(".ixtatec.policy.v1.TestTable.input", null);
      }
      // Contents are validated only after presence has been established, so a missing input never
      // reaches this line.
      if (proto.hasInput()) {
        index.validatorFor(proto.getInput()).assertValid(proto.getInput());
      }
      // An empty expected list fails even when the input is valid.
      RepeatedValidation.minItems(".ixtatec.policy.v1.TestTable.expected", proto.getExpectedList(), 1);
      RepeatedValidation.forEach(
          proto.getExpectedList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      if (proto.hasOptions()) {
        index.validatorFor(proto.getOptions()).assertValid(proto.getOptions());
      }
    }
  }

  /**
   * A test needs both a name and an input, at least one expected entry with non-empty keys, and
   * valid options and expected outputs.
   */
  public static class TestValidator implements ValidatorImpl<PolicyOuterClass.Test> {

    public void assertValid(PolicyOuterClass.Test proto, ValidatorIndex index)
        throws ValidationException {

      // Same two-step presence check as TestTable.input, so a missing name throws before the input
      // is looked at.
      if (proto.hasName()) {
        RequiredValidation.required(".ixtatec.policy.v1.Test.name", proto.getName());
      } else {
        RequiredValidation.required(".ixtatec.policy.v1.Test.name", null);
      }
      if (proto.hasName()) {
        index.validatorFor(proto.getName()).assertValid(proto.getName());
      }
      if (proto.hasInput()) {
        RequiredValidation.required(".ixtatec.policy.v1.Test.input", proto.getInput());
      } else {
        RequiredValidation.required(".ixtatec.policy.v1.Test.input", null);
      }
      if (proto.hasInput()) {
        index.validatorFor(proto.getInput()).assertValid(proto.getInput());
      }
      // At least one expected entry is required. Each key must be a non-empty string, while the
      // values get a no-op check and are accepted as they are.
      MapValidation.min(".ixtatec.policy.v1.Test.expected", proto.getExpectedMap(), 1);
			MapValidation.validateParts(
					proto.getExpectedMap().keySet(),
					key -> StringValidation.minLength(".ixtatec.policy.v1.Test.expected", key, 1));
      MapValidation.validateParts(proto.getExpectedMap().values(), value -> {});
      if (proto.hasOptions()) {
        index.validatorFor(proto.getOptions()).assertValid(proto.getOptions());
      }
			// Expected outputs may be empty; keys go unchecked and each value is handed to its
			// validator.
			MapValidation.validateParts(proto.getExpectedOutputsMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getExpectedOutputsMap().values(),
          value -> index.validatorFor(value).assertValid(value));
    }
  }

  /**
   * Walks test results with no rules of its own: each suite and the summary are handed on. Their
   * validators in turn descend through principals, resources and actions down to failure details.
   */
  public static class TestResultsValidator implements ValidatorImpl<PolicyOuterClass.TestResults> {

    public void assertValid(PolicyOuterClass.TestResults proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getSuitesList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      if (proto.hasSummary()) {
        index.validatorFor(proto.getSummary()).assertValid(proto.getSummary());
      }
    }
  }

  /**
   * A principal rule action needs a non-empty action string, an allowed effect and a name of the
   * rule-name shape. Its condition and output are optional.
   */
  public static class PrincipalRule_ActionValidator
      implements ValidatorImpl<PolicyOuterClass.PrincipalRule.Action> {
    /**
     * Same effect rule as ResourceRuleValidator: only EFFECT_ALLOW and EFFECT_DENY pass.
     */
    private final EffectOuterClass.Effect[] EFFECT__IN = {
      EffectOuterClass.Effect.EFFECT_ALLOW, EffectOuterClass.Effect.EFFECT_DENY
    };
    /**
     * Same optional name shape as ResourceRule names: an empty name passes, and any other name
     * must start with a letter.
     */
    Pattern NAME__PATTERN = Pattern.compile("^([[:alpha:]][[:word:]\\@\\.\\-]*)*$");

    public void assertValid(PolicyOuterClass.PrincipalRule.Action proto, ValidatorIndex index)
        throws ValidationException {

      // Checked first, so an empty action is reported even when the effect is also wrong.
      StringValidation.minLength(".ixtatec.policy.v1.PrincipalRule.Action.action", proto.getAction(), 1);
      if (proto.hasCondition()) {
        index.validatorFor(proto.getCondition()).assertValid(proto.getCondition());
      }
      // Runs after the condition, so a broken condition is reported ahead of a disallowed effect.
      CollectiveValidation.in(
          ".ixtatec.policy.v1.PrincipalRule.Action.effect", proto.getEffect(), EFFECT__IN);
      StringValidation.pattern(
          ".ixtatec.policy.v1.PrincipalRule.Action.name", proto.getName(), NAME__PATTERN);
      if (proto.hasOutput()) {
        index.validatorFor(proto.getOutput()).assertValid(proto.getOutput());
      }
    }
  }

  /**
   * A group under all, any or none must hold at least one entry. Each entry is handed back to the
   * index, so nested groups recurse.
   */
  public static class Match_ExprListValidator
      implements ValidatorImpl<PolicyOuterClass.Match.ExprList> {

    public void assertValid(PolicyOuterClass.Match.ExprList proto, ValidatorIndex index)
        throws ValidationException {

      // An empty group fails before any entry is inspected.
      RepeatedValidation.minItems(".ixtatec.policy.v1.Match.ExprList.of", proto.getOfList(), 1);
      RepeatedValidation.forEach(
          proto.getOfList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * The ignore-when list needs at least one distinct, non-empty action; [] and [create, create]
   * both fail.
   */
  public static class Schemas_IgnoreWhenValidator
      implements ValidatorImpl<PolicyOuterClass.Schemas.IgnoreWhen> {

    public void assertValid(PolicyOuterClass.Schemas.IgnoreWhen proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.Schemas.IgnoreWhen.actions", proto.getActionsList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.Schemas.IgnoreWhen.actions", proto.getActionsList());
      RepeatedValidation.forEach(
          proto.getActionsList(),
          item ->
              StringValidation.minLength(
                  ".ixtatec.policy.v1.Schemas.IgnoreWhen.actions", item, 1));
    }
  }

  /**
   * A schema reference needs a non-empty ref, and its ignore-when block is optional.
   */
  public static class Schemas_SchemaValidator
      implements ValidatorImpl<PolicyOuterClass.Schemas.Schema> {

    public void assertValid(PolicyOuterClass.Schemas.Schema proto, ValidatorIndex index)
        throws ValidationException {

      // Only length is checked, so any non-empty string is accepted as a ref.
      StringValidation.minLength(".ixtatec.policy.v1.Schemas.Schema.ref", proto.getRef(), 1);
      if (proto.hasIgnoreWhen()) {
        index.validatorFor(proto.getIgnoreWhen()).assertValid(proto.getIgnoreWhen());
      }
    }
  }

  /**
   * Principal fixtures accept any key, and each value goes to its validator, the same as the
   * resources and aux-data fixtures below.
   */
  public static class TestFixture_PrincipalsValidator
      implements ValidatorImpl<PolicyOuterClass.TestFixture.Principals> {

    public void assertValid(PolicyOuterClass.TestFixture.Principals proto, ValidatorIndex index)
        throws ValidationException {

			MapValidation.validateParts(proto.getPrincipalsMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getPrincipalsMap().values(), value -> index.validatorFor(value).assertValid(value));
    }
  }

  /**
   * Resource fixtures: keys are not checked, and values are validated one by one.
   */
  public static class TestFixture_ResourcesValidator
      implements ValidatorImpl<PolicyOuterClass.TestFixture.Resources> {

    public void assertValid(PolicyOuterClass.TestFixture.Resources proto, ValidatorIndex index)
        throws ValidationException {

			MapValidation.validateParts(proto.getResourcesMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getResourcesMap().values(), value -> index.validatorFor(value).assertValid(value));
    }
  }

  /**
   * Aux-data fixtures: keys are not checked, and values are validated one by one.
   */
  public static class TestFixture_AuxDataValidator
      implements ValidatorImpl<PolicyOuterClass.TestFixture.AuxData> {

    public void assertValid(PolicyOuterClass.TestFixture.AuxData proto, ValidatorIndex index)
        throws ValidationException {

			MapValidation.validateParts(proto.getAuxDataMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getAuxDataMap().values(), value -> index.validatorFor(value).assertValid(value));
    }
  }

  /**
   * Each of principals, resources and actions must be a non-empty list of distinct, non-empty
   * strings. They are checked in that order, and the first failure stops the rest.
   */
  public static class TestTable_InputValidator
      implements ValidatorImpl<PolicyOuterClass.TestTable.Input> {

    public void assertValid(PolicyOuterClass.TestTable.Input proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.TestTable.Input.principals", proto.getPrincipalsList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.TestTable.Input.principals", proto.getPrincipalsList());
      RepeatedValidation.forEach(
          proto.getPrincipalsList(),
          item ->
              StringValidation.minLength(
                  ".ixtatec.policy.v1.TestTable.Input.principals", item, 1));
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.TestTable.Input.resources", proto.getResourcesList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.TestTable.Input.resources", proto.getResourcesList());
      RepeatedValidation.forEach(
          proto.getResourcesList(),
          item ->
              StringValidation.minLength(
                  ".ixtatec.policy.v1.TestTable.Input.resources", item, 1));
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.TestTable.Input.actions", proto.getActionsList(), 1);
      RepeatedValidation.unique(
          ".ixtatec.policy.v1.TestTable.Input.actions", proto.getActionsList());
      RepeatedValidation.forEach(
          proto.getActionsList(),
          item ->
              StringValidation.minLength(
                  ".ixtatec.policy.v1.TestTable.Input.actions", item, 1));
    }
  }

  /**
   * An output expectation needs a non-empty action and at least one expected entry, each checked
   * by its validator.
   */
  public static class TestTable_OutputExpectationsValidator
      implements ValidatorImpl<PolicyOuterClass.TestTable.OutputExpectations> {

    public void assertValid(PolicyOuterClass.TestTable.OutputExpectations proto, ValidatorIndex index)
        throws ValidationException {

      StringValidation.minLength(
          ".ixtatec.policy.v1.TestTable.OutputExpectations.action", proto.getAction(), 1);
      RepeatedValidation.minItems(
          ".ixtatec.policy.v1.TestTable.OutputExpectations.expected", proto.getExpectedList(), 1);
      RepeatedValidation.forEach(
          proto.getExpectedList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * An expectation names a principal and a resource, both non-empty, and needs at least one action
   * entry. Outputs are optional.
   */
  public static class TestTable_ExpectationValidator
      implements ValidatorImpl<PolicyOuterClass.TestTable.Expectation> {

    public void assertValid(PolicyOuterClass.TestTable.Expectation proto, ValidatorIndex index)
        throws ValidationException {

      StringValidation.minLength(
          ".ixtatec.policy.v1.TestTable.Expectation.principal", proto.getPrincipal(), 1);
      StringValidation.minLength(
          ".ixtatec.policy.v1.TestTable.Expectation.resource", proto.getResource(), 1);
      // At least one action key is required, and each key must be non-empty. The values get a
      // no-op check, so any value passes.
      MapValidation.min(".ixtatec.policy.v1.TestTable.Expectation.actions", proto.getActionsMap(), 1);
			MapValidation.validateParts(
					proto.getActionsMap().keySet(),
					key -> StringValidation.minLength(".ixtatec.policy.v1.TestTable.Expectation.actions", key, 1));
      MapValidation.validateParts(proto.getActionsMap().values(), value -> {});
      RepeatedValidation.forEach(
          proto.getOutputsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * All three name parts must be non-empty; nothing checks their shape.
   */
  public static class Test_TestNameValidator
      implements ValidatorImpl<PolicyOuterClass.Test.TestName> {

    public void assertValid(PolicyOuterClass.Test.TestName proto, ValidatorIndex index)
        throws ValidationException {

      StringValidation.minLength(
          ".ixtatec.policy.v1.Test.TestName.test_table_name", proto.getTestTableName(), 1);
      StringValidation.minLength(
          ".ixtatec.policy.v1.Test.TestName.principal_key", proto.getPrincipalKey(), 1);
      StringValidation.minLength(
          ".ixtatec.policy.v1.Test.TestName.resource_key", proto.getResourceKey(), 1);
    }
  }

  /**
   * Keys are not checked; each entry value goes to its own validator.
   */
  public static class Test_OutputEntriesValidator
      implements ValidatorImpl<PolicyOuterClass.Test.OutputEntries> {

    public void assertValid(PolicyOuterClass.Test.OutputEntries proto, ValidatorIndex index)
        throws ValidationException {

			MapValidation.validateParts(proto.getEntriesMap().keySet(), key -> {});
      MapValidation.validateParts(
          proto.getEntriesMap().values(), value -> index.validatorFor(value).assertValid(value));
    }
  }

  /**
   * No rules: every tally passes.
   */
  public static class TestResults_TallyValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Tally> {

    public void assertValid(PolicyOuterClass.TestResults.Tally proto, ValidatorIndex index)
        throws ValidationException {
    }
  }

  /**
   * Only walks the result counts, handing each one to its validator.
   */
  public static class TestResults_SummaryValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Summary> {

    public void assertValid(PolicyOuterClass.TestResults.Summary proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getResultCountsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Checks principals, then the summary if set, then the test cases, in that order.
   */
  public static class TestResults_SuiteValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Suite> {

    public void assertValid(PolicyOuterClass.TestResults.Suite proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getPrincipalsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      if (proto.hasSummary()) {
        index.validatorFor(proto.getSummary()).assertValid(proto.getSummary());
      }
      RepeatedValidation.forEach(
          proto.getTestCasesList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Walks the principals of the case only.
   */
  public static class TestResults_TestCaseValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.TestCase> {

    public void assertValid(PolicyOuterClass.TestResults.TestCase proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getPrincipalsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Walks the resources of the principal.
   */
  public static class TestResults_PrincipalValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Principal> {

    public void assertValid(PolicyOuterClass.TestResults.Principal proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getResourcesList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Walks the actions of the resource.
   */
  public static class TestResults_ResourceValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Resource> {

    public void assertValid(PolicyOuterClass.TestResults.Resource proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getActionsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Only the optional details are checked.
   */
  public static class TestResults_ActionValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Action> {

    public void assertValid(PolicyOuterClass.TestResults.Action proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasDetails()) {
        index.validatorFor(proto.getDetails()).assertValid(proto.getDetails());
      }
    }
  }

  /**
   * Walks every engine trace entry, then validates a failure outcome if that is the case that is
   * set.
   */
  public static class TestResults_DetailsValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Details> {

    public void assertValid(PolicyOuterClass.TestResults.Details proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getEngineTraceList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
      switch (proto.getOutcomeCase()) {
        case FAILURE:
          if (proto.hasFailure()) {
            index.validatorFor(proto.getFailure()).assertValid(proto.getFailure());
          }
          break;
        // Any other outcome, or none, passes without checks, unlike the required oneofs in Policy,
        // Condition and Match.
        default:
          break;
      }
    }
  }

  /**
   * Validates whichever of mismatched or missing is set; an unset outcome passes.
   */
  public static class TestResults_OutputFailureValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.OutputFailure> {

    public void assertValid(PolicyOuterClass.TestResults.OutputFailure proto, ValidatorIndex index)
        throws ValidationException {

      switch (proto.getOutcomeCase()) {
        case MISMATCHED:
          if (proto.hasMismatched()) {
            index.validatorFor(proto.getMismatched()).assertValid(proto.getMismatched());
          }
          break;
        case MISSING:
          if (proto.hasMissing()) {
            index.validatorFor(proto.getMissing()).assertValid(proto.getMissing());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Walks each output failure in the list.
   */
  public static class TestResults_FailureValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.Failure> {

    public void assertValid(PolicyOuterClass.TestResults.Failure proto, ValidatorIndex index)
        throws ValidationException {

      RepeatedValidation.forEach(
          proto.getOutputsList(),
          item -> {
            index.validatorFor(item).assertValid(item);
          });
    }
  }

  /**
   * Expected and actual are both optional, and each present one is checked.
   */
  public static class TestResults_OutputFailure_MismatchedValueValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.OutputFailure.MismatchedValue> {

    public void assertValid(PolicyOuterClass.TestResults.OutputFailure.MismatchedValue proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasExpected()) {
        index.validatorFor(proto.getExpected()).assertValid(proto.getExpected());
      }
      if (proto.hasActual()) {
        index.validatorFor(proto.getActual()).assertValid(proto.getActual());
      }
    }
  }

  /**
   * Only the optional expected value is checked.
   */
  public static class TestResults_OutputFailure_MissingValueValidator
      implements ValidatorImpl<PolicyOuterClass.TestResults.OutputFailure.MissingValue> {

    public void assertValid(PolicyOuterClass.TestResults.OutputFailure.MissingValue proto, ValidatorIndex index)
        throws ValidationException {

      if (proto.hasExpected()) {
        index.validatorFor(proto.getExpected()).assertValid(proto.getExpected());
      }
    }
  }
}
