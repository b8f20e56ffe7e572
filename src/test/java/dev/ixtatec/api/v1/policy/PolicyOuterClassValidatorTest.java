/*
 * Exercises the generated validation rules of the policy messages, using the valid and rejected
 * helpers and the shared fixtures of the engine tests. The local fixtures model a resource policy
 * with a nested all/any condition, a test table, a single test and test options. policy() supplies
 * a Policy builder with an api version and metadata but no policy type, so a case that expects a
 * valid Policy must set one type first. The cases show that validation descends into nested
 * messages, repeated fields and map values. They also show that required fields and required
 * oneofs are enforced, and that pattern, count, enum and uniqueness rules reject the shown inputs.
 */
package dev.ixtatec.api.v1.policy;

import static dev.ixtatec.api.v1.engine.EngineValidatorTest.AUX_DATA;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.CHECK_INPUT;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.PRINCIPAL;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.RESOURCE;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.VALUE;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.rejected;
import static dev.ixtatec.api.v1.engine.EngineValidatorTest.valid;

import com.google.protobuf.Timestamp;
import com.google.protobuf.UInt64Value;
import dev.ixtatec.api.v1.effect.EffectOuterClass.Effect;
import dev.ixtatec.api.v1.engine.Engine;
import io.envoyproxy.pgv.ValidationException;
import org.junit.jupiter.api.Test;

class PolicyOuterClassValidatorTest {
  static final PolicyOuterClass.Match EXPR = PolicyOuterClass.Match.newBuilder().setExpr("true").build();
  /**
   * The condition nests an any list inside an all list, so the valid policy shows validation
   * walking recursive Match messages; roles uses the bare wildcard *, which the roles pattern
   * accepts.
   */
  static final PolicyOuterClass.ResourceRule RULE =
      PolicyOuterClass.ResourceRule.newBuilder()
          .addActions("view").addDerivedRoles("owner").addRoles("*").setEffect(Effect.EFFECT_ALLOW).setName("rule-1")
          .setCondition(PolicyOuterClass.Condition.newBuilder().setMatch(PolicyOuterClass.Match.newBuilder()
              .setAll(PolicyOuterClass.Match.ExprList.newBuilder().addOf(EXPR)
                  .addOf(PolicyOuterClass.Match.newBuilder().setAny(PolicyOuterClass.Match.ExprList.newBuilder().addOf(EXPR))))))
          .setOutput(PolicyOuterClass.Output.getDefaultInstance())
          .build();
  /**
   * Every field holds a value the resource policy rules accept, so resourcePolicyPatterns can
   * break one field at a time and expect that field's message.
   */
  static final PolicyOuterClass.ResourcePolicy RESOURCE_POLICY =
      PolicyOuterClass.ResourcePolicy.newBuilder()
          .setResource("album:photo").setVersion("default").addImportDerivedRoles("common_roles").addRules(RULE)
          .setScope("acme.hr")
          .setSchemas(PolicyOuterClass.Schemas.newBuilder()
              .setPrincipalSchema(PolicyOuterClass.Schemas.Schema.newBuilder().setRef("principal.json")
                  .setIgnoreWhen(PolicyOuterClass.Schemas.IgnoreWhen.newBuilder().addActions("view")))
              .setResourceSchema(PolicyOuterClass.Schemas.Schema.newBuilder().setRef("photo.json")))
          .setVariables(PolicyOuterClass.Variables.newBuilder().addImport("common"))
          .build();
  /**
   * Only now is set, to one second past the Unix epoch; the table, the single test and the suite
   * all share these options.
   */
  static final PolicyOuterClass.TestOptions OPTIONS =
      PolicyOuterClass.TestOptions.newBuilder().setNow(Timestamp.newBuilder().setSeconds(1)).build();
  /**
   * The expectation's principal, resource and action match the table input, and its actions map
   * holds one entry, the minimum that testTableAndTestCounts shows is required.
   */
  static final PolicyOuterClass.TestTable TABLE =
      PolicyOuterClass.TestTable.newBuilder()
          .setName("owner can view")
          .setInput(PolicyOuterClass.TestTable.Input.newBuilder().addPrincipals("alice").addResources("photo").addActions("view"))
          .addExpected(PolicyOuterClass.TestTable.Expectation.newBuilder()
              .setPrincipal("alice").setResource("photo").putActions("view", Effect.EFFECT_ALLOW)
              .addOutputs(PolicyOuterClass.TestTable.OutputExpectations.newBuilder()
                  .setAction("view").addExpected(Engine.OutputEntry.newBuilder().setVal(VALUE))))
          .setOptions(OPTIONS)
          .build();
  /**
   * Wraps the engine CHECK_INPUT with a name, expected effects and expected outputs; other cases
   * clear one of these at a time to hit its rule.
   */
  static final PolicyOuterClass.Test TEST =
      PolicyOuterClass.Test.newBuilder()
          .setName(PolicyOuterClass.Test.TestName.newBuilder()
              .setTestTableName("owner can view").setPrincipalKey("alice").setResourceKey("photo"))
          .setInput(CHECK_INPUT).putExpected("view", Effect.EFFECT_ALLOW).setOptions(OPTIONS)
          .putExpectedOutputs("view", PolicyOuterClass.Test.OutputEntries.newBuilder().putEntries("rule-1", VALUE).build())
          .build();

  /**
   * Returns a fresh builder on each call; built as is, it has no policy type and fails the
   * policy_type oneof rule, as requiredFieldsAndUnsetOneofs checks.
   */
  static PolicyOuterClass.Policy.Builder policy() {
    return PolicyOuterClass.Policy.newBuilder()
        .setApiVersion("api.ixtatec.dev/v1")
        .setMetadata(PolicyOuterClass.Metadata.newBuilder().setHash(UInt64Value.of(42)));
  }

  @Test
  void resourcePolicy() throws ValidationException {
    valid(policy().setResourcePolicy(RESOURCE_POLICY).build());
    // Clearing the effect of rule 0 leaves the enum at its zero value, which the in-set rule
    // rejects. The message names ResourceRule, so the error comes from a rule nested inside Policy
    // and ResourcePolicy.
    rejected(policy().setResourcePolicy(RESOURCE_POLICY.toBuilder().setRules(0, RULE.toBuilder().clearEffect())).build(),
        ".ixtatec.policy.v1.ResourceRule.effect: must be in");
  }

  @Test
  void principalPolicy() throws ValidationException {
    PolicyOuterClass.PrincipalPolicy principalPolicy = PolicyOuterClass.PrincipalPolicy.newBuilder()
        .setPrincipal("alice").setVersion("default")
        .addRules(PolicyOuterClass.PrincipalRule.newBuilder().setResource("album:photo")
            .addActions(PolicyOuterClass.PrincipalRule.Action.newBuilder().setAction("delete").setName("no-delete")
                .setCondition(PolicyOuterClass.Condition.newBuilder().setScript("true"))
                .setEffect(Effect.EFFECT_DENY).setOutput(PolicyOuterClass.Output.getDefaultInstance())))
        .setVariables(PolicyOuterClass.Variables.getDefaultInstance())
        .build();
    valid(policy().setPrincipalPolicy(principalPolicy).build());
    // A slash makes the principal fail its pattern, although ResourcePolicy.resource accepts
    // a/b:c.
    rejected(policy().setPrincipalPolicy(principalPolicy.toBuilder().setPrincipal("a/b")).build(),
        ".ixtatec.policy.v1.PrincipalPolicy.principal: must match pattern");
  }

  @Test
  void derivedRoles() throws ValidationException {
    PolicyOuterClass.DerivedRoles derivedRoles = PolicyOuterClass.DerivedRoles.newBuilder()
        .setName("common_roles")
        .addDefinitions(PolicyOuterClass.RoleDef.newBuilder().setName("owner").addParentRoles("user")
            .setCondition(PolicyOuterClass.Condition.newBuilder().setMatch(EXPR)))
        .build();
    valid(policy().setDerivedRoles(derivedRoles).build());
    // A derived roles policy with no definitions fails the minimum item count.
    rejected(policy().setDerivedRoles(derivedRoles.toBuilder().clearDefinitions()).build(),
        ".ixtatec.policy.v1.DerivedRoles.definitions: must have at least 1 items");
  }

  @Test
  void exportVariables() throws ValidationException {
    valid(policy().setExportVariables(PolicyOuterClass.ExportVariables.newBuilder().setName("common")).build());
    rejected(policy().setExportVariables(PolicyOuterClass.ExportVariables.newBuilder().setName("a b")).build(),
        ".ixtatec.policy.v1.ExportVariables.name: must match pattern");
  }

  @Test
  void testSuiteReachesItsFixtures() throws ValidationException {
    PolicyOuterClass.TestSuite suite = PolicyOuterClass.TestSuite.newBuilder()
        .setName("album").addTests(TABLE).putPrincipals("alice", PRINCIPAL).putResources("photo", RESOURCE)
        .putAuxData("jwt", AUX_DATA).setOptions(OPTIONS)
        .build();
    valid(suite);
    // Adding a second principal without roles makes the whole suite fail. The message names
    // Principal.roles, so map values are checked against their own message rules.
    rejected(suite.toBuilder().putPrincipals("bob", PRINCIPAL.toBuilder().clearRoles().build()).build(),
        ".ixtatec.engine.v1.Principal.roles: must have at least 1 items");
  }

  @Test
  void testFixtures() throws ValidationException {
    valid(PolicyOuterClass.TestFixture.Principals.newBuilder().putPrincipals("alice", PRINCIPAL).build());
    valid(PolicyOuterClass.TestFixture.AuxData.newBuilder().putAuxData("jwt", AUX_DATA).build());
    valid(PolicyOuterClass.TestFixture.Resources.newBuilder().putResources("photo", RESOURCE).build());
    // Map values in the fixture wrappers are checked too: a resource with its id cleared fails the
    // engine Resource.id rule.
    rejected(PolicyOuterClass.TestFixture.Resources.newBuilder()
            .putResources("photo", RESOURCE.toBuilder().clearId().build()).build(),
        ".ixtatec.engine.v1.Resource.id: length must be at least 1");
  }

  @Test
  void singleTest() throws ValidationException {
    valid(TEST);
    // The name is a required message field, so clearing it fails even though everything else is
    // set.
    rejected(TEST.toBuilder().clearName().build(), ".ixtatec.policy.v1.Test.name: is required");
  }

  @Test
  void testResultsWithUnsetOutcomes() throws ValidationException {
    // A default Tally, a default Details and an OutputFailure with no outcome set are all accepted
    // below: these oneofs and messages are optional, unlike Condition.condition and Match.op.
    PolicyOuterClass.TestResults.Summary summary = PolicyOuterClass.TestResults.Summary.newBuilder()
        .addResultCounts(PolicyOuterClass.TestResults.Tally.getDefaultInstance()).build();
    PolicyOuterClass.TestResults.Principal principal = PolicyOuterClass.TestResults.Principal.newBuilder()
        .addResources(PolicyOuterClass.TestResults.Resource.newBuilder()
            .addActions(PolicyOuterClass.TestResults.Action.newBuilder()
                .setDetails(PolicyOuterClass.TestResults.Details.newBuilder()
                    .addEngineTrace(Engine.Trace.newBuilder().setEvent(Engine.Trace.Event.newBuilder().setResult(VALUE)))
                    .setFailure(PolicyOuterClass.TestResults.Failure.newBuilder()
                        .addOutputs(PolicyOuterClass.TestResults.OutputFailure.newBuilder()
                            .setMismatched(PolicyOuterClass.TestResults.OutputFailure.MismatchedValue.newBuilder()
                                .setExpected(VALUE).setActual(VALUE)))
                        .addOutputs(PolicyOuterClass.TestResults.OutputFailure.newBuilder()
                            .setMissing(PolicyOuterClass.TestResults.OutputFailure.MissingValue.newBuilder().setExpected(VALUE)))
                        .addOutputs(PolicyOuterClass.TestResults.OutputFailure.getDefaultInstance()))))
            .addActions(PolicyOuterClass.TestResults.Action.newBuilder()
                .setDetails(PolicyOuterClass.TestResults.Details.getDefaultInstance())))
        .build();
    valid(PolicyOuterClass.TestResults.newBuilder()
        .addSuites(PolicyOuterClass.TestResults.Suite.newBuilder().addPrincipals(principal).setSummary(summary)
            .addTestCases(PolicyOuterClass.TestResults.TestCase.newBuilder().addPrincipals(principal)))
        .setSummary(summary)
        .build());
  }

  @Test
  void requiredFieldsAndUnsetOneofs() {
    rejected(TEST.toBuilder().clearInput().build(), ".ixtatec.policy.v1.Test.input: is required");
    rejected(TABLE.toBuilder().clearInput().build(), ".ixtatec.policy.v1.TestTable.input: is required");
    // With only an api version and metadata there is no policy type, so the required oneof fails.
    rejected(policy().build(), ".ixtatec.policy.v1.Policy.policy_type: is required");
    rejected(PolicyOuterClass.Condition.getDefaultInstance(), ".ixtatec.policy.v1.Condition.condition: is required");
    // A default Condition or Match has no case of its oneof set, and both oneofs are required.
    rejected(PolicyOuterClass.Match.getDefaultInstance(), ".ixtatec.policy.v1.Match.op: is required");
  }

  @Test
  void apiVersionAndEffectSet() {
    // An export variables body is set so the policy type is present and only api_version differs;
    // the uppercase V shows that the equality check is case-sensitive.
    rejected(policy().setApiVersion("api.ixtatec.dev/V1").setExportVariables(
            PolicyOuterClass.ExportVariables.newBuilder().setName("common")).build(),
        ".ixtatec.policy.v1.Policy.api_version: must equal");
    // The effect is never set, so it holds the enum zero value and fails the same in-set rule as
    // ResourceRule.effect.
    rejected(PolicyOuterClass.PrincipalRule.Action.newBuilder().setAction("view").build(),
        ".ixtatec.policy.v1.PrincipalRule.Action.effect: must be in");
  }

  @Test
  void resourcePolicyPatterns() throws ValidationException {
    rejected(RESOURCE_POLICY.toBuilder().setResource("album:").build(),
        ".ixtatec.policy.v1.ResourcePolicy.resource: must match pattern");
    rejected(RESOURCE_POLICY.toBuilder().setVersion("1.0").build(),
        ".ixtatec.policy.v1.ResourcePolicy.version: must match pattern");
    rejected(RESOURCE_POLICY.toBuilder().setScope(".acme").build(),
        ".ixtatec.policy.v1.ResourcePolicy.scope: must match pattern");
    // Two empty strings are duplicates of each other, and the expected message is the uniqueness
    // rule.
    rejected(RESOURCE_POLICY.toBuilder().clearImportDerivedRoles().addImportDerivedRoles("").addImportDerivedRoles("").build(),
        ".ixtatec.policy.v1.ResourcePolicy.import_derived_roles: must have all unique values");
    // A slash in the resource and a trailing dot in the scope both pass, whereas album:, a leading
    // dot and the version 1.0 are rejected above.
    valid(RESOURCE_POLICY.toBuilder().setResource("a/b:c").setScope("acme.").build());
  }

  @Test
  void rulePatternsAndCounts() throws ValidationException {
    rejected(RULE.toBuilder().clearActions().build(), ".ixtatec.policy.v1.ResourceRule.actions: must have at least 1 items");
    // Derived roles reject the bare wildcard that roles accept, and roles in turn reject admin*.
    rejected(RULE.toBuilder().addDerivedRoles("*").build(), ".ixtatec.policy.v1.ResourceRule.derived_roles: must match pattern");
    rejected(RULE.toBuilder().addRoles("admin*").build(), ".ixtatec.policy.v1.ResourceRule.roles: must match pattern");
    rejected(RULE.toBuilder().setName("1rule").build(), ".ixtatec.policy.v1.ResourceRule.name: must match pattern");
    // An empty rule name passes while 1rule fails, so an unnamed rule is allowed.
    valid(RULE.toBuilder().setName("").build());
    rejected(PolicyOuterClass.RoleDef.newBuilder().setName("owner").addParentRoles("a b").build(),
        ".ixtatec.policy.v1.RoleDef.parent_roles: must match pattern");
    // An ignore-when block with no actions fails even though the schema ref is set, and the
    // message names the nested IgnoreWhen.
    rejected(PolicyOuterClass.Schemas.Schema.newBuilder().setRef("x.json")
            .setIgnoreWhen(PolicyOuterClass.Schemas.IgnoreWhen.getDefaultInstance()).build(),
        ".ixtatec.policy.v1.Schemas.IgnoreWhen.actions: must have at least 1 items");
  }

  @Test
  void emptyListDeepInAConditionIsReached() {
    // The none branch sits one level inside all and holds an empty list; the rejection shows the
    // item count rule is enforced at that depth, not only on the top-level list.
    rejected(RULE.toBuilder().setCondition(PolicyOuterClass.Condition.newBuilder().setMatch(PolicyOuterClass.Match.newBuilder()
            .setAll(PolicyOuterClass.Match.ExprList.newBuilder()
                .addOf(PolicyOuterClass.Match.newBuilder().setNone(PolicyOuterClass.Match.ExprList.getDefaultInstance()))))).build(),
        ".ixtatec.policy.v1.Match.ExprList.of: must have at least 1 items");
  }

  @Test
  void testTableAndTestCounts() {
    // A default Input has no principals, resources or actions; the expected message names
    // principals.
    rejected(TABLE.toBuilder().setInput(PolicyOuterClass.TestTable.Input.getDefaultInstance()).build(),
        ".ixtatec.policy.v1.TestTable.Input.principals: must have at least 1 items");
    // Clearing the first expectation's actions map leaves zero entries, which fails its size rule,
    // reported as value size.
    rejected(TABLE.toBuilder().setExpected(0, TABLE.getExpected(0).toBuilder().clearActions()).build(),
        ".ixtatec.policy.v1.TestTable.Expectation.actions: value size must be at least 1");
    // The single test's expected map likewise needs at least one action entry.
    rejected(TEST.toBuilder().clearExpected().build(), ".ixtatec.policy.v1.Test.expected: value size must be at least 1");
  }
}
